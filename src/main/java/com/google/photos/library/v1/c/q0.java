/*
 * Holds a message with a string in field 1 and an h_2 message in field 2, and reads, writes,
 * compares and hashes it in protobuf wire form. Bytes enter through the parser m, which runs the
 * streaming constructor, or through the builder b_2, whose mergeFrom passes parsed data on to its
 * merge method k. The builder keeps field 1 as an Object in b and field 2 either directly in m or
 * through a field builder n, and buildPartial copies these into a new instance. Field 1 is cached
 * lazily as a String or a ByteString, and size and hash are memoized after first use. The shared
 * default instance b has an empty string and no field 2.
 */
package com.google.photos.library.v1.c;

import com.google.photos.types.proto.h_2;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Objects;

/**
 * Protobuf message with a string field (1) and an {@link h_2} message field (2).
 */
public final class q0 extends GeneratedMessageV3 implements
    MessageOrBuilder {

  // Use m() to construct.
  private q0(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  private q0() {
    // Field 1 starts as the empty string, which is also the value treated as unset when writing
    // and merging.
    n = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new q0();
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  private q0(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry fails here with a NullPointerException before any input is read.
    Objects.requireNonNull(extensionRegistry);

    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Tag 0 marks end of input; other tags pack field number and wire type as number*8+type,
        // so 10 is field 1 and 18 is field 2, both length-delimited.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Fields with other tags are kept in unknownFields so they survive re-serialization; a
            // false return, such as on an end-group tag, stops the loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // Invalid UTF-8 raises InvalidProtocolBufferException here, so a parsed n holds only a
            // well-formed String.
            java.lang.String s = input.readStringRequireUtf8();

            n = s;
            break;
          }
          case 18: {
            // Merge into an already-read value of field 2, if any
            h_2.b_2 subBuilder = null;
            if (o != null) {
              subBuilder = o.toBuilder();
            }
            o = input.readMessage(h_2.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.k(o);
              o = subBuilder.buildPartial();
            }

            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching this partly filled instance lets the builder's mergeFrom still merge what was
      // read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so an unfinished message carried by an exception also
      // holds the unknown fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return z.s0;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return z.t0
        .ensureFieldAccessorsInitialized(
            q0.class, b_2.class);
  }

  // Field 1: held either as a String or as a ByteString
  private volatile Object n;
  /**
   * Returns field 1 as a String, caching the decoded value.
   */
  public String g() {
    // Reads n once into a local so a concurrent cache swap cannot change the type between check
    // and cast; for example, a ByteString holding the bytes of "ab" returns "ab", and n then holds
    // that String for later calls.
    Object ref = n;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs =
          (com.google.protobuf.ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      n = s;
      return s;
    }
  }
  /**
   * Returns field 1 as UTF-8 bytes, caching the encoded value.
   */
  public com.google.protobuf.ByteString
      h() {
    // The reverse of g(): a String is encoded once and n then holds the ByteString, so g and h
    // switch the stored form without changing the value.
    Object ref = n;
    if (ref instanceof java.lang.String) {
      com.google.protobuf.ByteString b =
          com.google.protobuf.ByteString.copyFromUtf8(
              (java.lang.String) ref);
      n = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  private h_2 o;
  /**
   * @return Whether field 2 is set.
   */
  public boolean l() {
    // Null o means field 2 is unset; k() returns h_2.f() instead of null, so only l() tells an
    // unset field from a set one.
    return o != null;
  }
  /**
   * @return Field 2, or its default instance if unset.
   */
  public h_2 k() {
    return o == null ? h_2.f() : o;
  }

  private byte p = -1;
  @Override
  public final boolean isInitialized() {
    // p memoizes the answer: -1 not computed, 1 true, 0 false; the first call stores 1 and no path
    // here stores 0.
    byte isInitialized = p;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    p = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // An empty field 1 is not written, as proto3 omits default scalars; h() also leaves the
    // encoded bytes in n for writeString to reuse.
    if (!h().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, n);
    }
    // Field 2 is written whenever set, even if it equals the default h_2, so its presence survives
    // a round trip.
    if (o != null) {
      output.writeMessage(2, k());
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; the cached size stays valid because field values do not change
    // after construction.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (!h().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, n);
    }
    if (o != null) {
      size += CodedOutputStream
        .computeMessageSize(2, k());
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof q0)) {
      // Objects that are not q0 fall back to the superclass comparison instead of returning false
      // here.
      return super.equals(obj);
    }
    q0 other = (q0) obj;

    // Field 1 is compared as decoded text, so an instance holding a String equals one holding the
    // same UTF-8 bytes.
    if (!g()
        .equals(other.g())) return false;
    // Presence is compared first, so a set field 2 equal to the default still differs from an
    // unset one.
    if (l() != other.l()) return false;
    if (l()) {
      if (!k()
          .equals(other.k())) return false;
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks a hash not yet computed; a hash that comes out as 0 is simply recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();

    // Each field mixes in its number before its value, so equal values in different fields hash
    // differently; field 2 contributes only when set, matching equals.
    hash = (37 * hash) + 1;
    hash = (53 * hash) + g().hashCode();
    if (l()) {

      hash = (37 * hash) + 2;
      hash = (53 * hash) + k().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static b_2 m() {
    // Starting from the default instance yields an empty builder, since toBuilder returns a fresh
    // b_2 for it.
    return b.toBuilder();
  }

  @Override
  public b_2 newBuilderForType() {
    return m();
  }

  @Override
  public b_2 toBuilder() {
    return this == b
        ? new b_2() : new b_2().k(this);
  }

  @Override
  protected b_2 newBuilderForType(
      BuilderParent parent) {
    b_2 builder = new b_2(parent);
    return builder;
  }

  /**
   * Builder for {@link q0}.
   */
  public static final class b_2 extends
      GeneratedMessageV3.Builder<b_2> implements
      MessageOrBuilder {

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return z.t0
          .ensureFieldAccessorsInitialized(
              q0.class, b_2.class);
    }

    private b_2() {
      maybeForceBuilderInitialization();
    }

    private b_2(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public b_2 clear() {
      super.clear();
      b = "";
      // Field 2 is reset by dropping both the direct value m and, when present, the field builder
      // n.
      if (n == null) {
        m = null;
      } else {
        m = null;
        n = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return z.s0;
    }

    @Override
    public q0 getDefaultInstanceForType() {
      return q0.i();
    }

    @Override
    public q0 build() {
      q0 result = buildPartial();
      // Unlike buildPartial, build checks initialization and throws if the result fails it.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public q0 buildPartial() {
      q0 result = new q0(this);
      // Field 1 is copied in whatever form b holds, String or ByteString, which q0's getters
      // convert lazily.
      result.n = b;
      // Without a field builder the direct value m, null when unset, becomes field 2; otherwise
      // the field builder produces it.
      if (n == null) {
        result.o = m;
      } else {
        result.o = n.build();
      }
      onBuilt();
      return result;
    }

    @Override
    public b_2 clone() {
      return super.clone();
    }
    @Override
    public b_2 setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public b_2 clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public b_2 clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public b_2 setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public b_2 addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public b_2 mergeFrom(Message other) {
      if (other instanceof q0) {
        // Same-type messages use the field-wise merge k; other Message types go through the
        // superclass's reflective merge.
        return k((q0)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Merges the set fields of another message into this builder.
     */
    public b_2 k(q0 other) {
      // Merging the default instance would change nothing, so it returns early.
      if (other == q0.i()) return this;
      // An empty field 1 counts as unset and does not overwrite; merging an other holding "" into
      // a builder holding "x" keeps "x".
      if (!other.g().isEmpty()) {
        b = other.n;
        onChanged();
      }
      if (other.l()) {
        // Field 2 is merged into the existing value, not replaced, through n below.
        n(other.k());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public b_2 mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      q0 parsedMessage = null;
      try {
        parsedMessage = q0.m.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (q0) e.getUnfinishedMessage();
        // The finally block merges the partial message first, then the underlying IOException, if
        // any, propagates instead of the wrapper.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          k(parsedMessage);
        }
      }
      return this;
    }

    private Object b = "";

    private h_2 m;
    private SingleFieldBuilderV3<
        h_2, h_2.b_2, ?> n;
    /**
     * Merges the given value into field 2.
     */
    public b_2 n(h_2 value) {
      if (n == null) {
        // With a value already held, the result of h_2.k(m).k(value).buildPartial() replaces it;
        // with none, value is stored as given.
        if (m != null) {
          m =
            h_2.k(m).k(value).buildPartial();
        } else {
          m = value;
        }
        onChanged();
      } else {
        // Once a field builder exists, merging goes through it so its nested state stays in step.
        n.mergeFrom(value);
      }

      return this;
    }

    @Override
    public final b_2 setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final b_2 mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final q0 b;
  static {
    // Built with the no-arg constructor, so field 1 is "" and field 2 unset; i(), m() and
    // getDefaultInstanceForType all return or start from it.
    b = new q0();
  }

  public static q0 i() {
    return b;
  }

  private static final Parser<q0>
      m = new AbstractParser<q0>() {
    @Override
    public q0 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new instance through the streaming constructor, whose exceptions
      // carry that partial instance.
      return new q0(input, extensionRegistry);
    }
  };

  @Override
  public Parser<q0> getParserForType() {
    return m;
  }

  @Override
  public q0 getDefaultInstanceForType() {
    return b;
  }

}
