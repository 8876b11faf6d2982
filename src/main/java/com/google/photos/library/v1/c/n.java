/*
 * Defines a protobuf message type n that carries one optional Album in field 1, together with its
 * builder b_2 and a parser. Bytes enter through the parser m, which runs the private stream
 * constructor; that constructor reads tag 10 into n_2 and keeps every other tag as unknown fields.
 * Building goes through b_2, which holds the album in its own field b and copies it into n_2 in
 * buildPartial. writeTo and getSerializedSize both emit field 1 only when n_2 is non-null,
 * followed by the unknown fields, so the two must stay in step. A single shared default instance b
 * backs e(), h() and the identity checks.
 */
package com.google.photos.library.v1.c;

import com.google.photos.types.proto.Album;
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

/** Protobuf message holding a single {@link Album} in field 1. */
public final class n extends GeneratedMessageV3 implements MessageOrBuilder {
  /**
   * Calls toBuilder on the shared default instance, which takes the branch that returns a new
   * empty b_2.
   */
  public static b_2 h() {
    return b.toBuilder();
  }

  private n(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  private n() {}

  @java.lang.Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return z.b.ensureFieldAccessorsInitialized(
        n.class, b_2.class);
  }

  public static n e() {
    return b;
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return z.a_4;
  }

  /**
   * A null n_2 means unset, so this separates "no album" from "an album equal to the default one",
   * which d() alone cannot do.
   */
  public boolean g() {
    return n_2 != null;
  }

  /** Returns the album, or the default album when none is set. */
  public Album d() {
    return n_2 == null ? Album.getDefaultInstance() : n_2;
  }

  @java.lang.Override
  public n getDefaultInstanceForType() {
    return b;
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize of -1 means not computed yet; the message is immutable once built, so the first
    // result is cached and reused.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (n_2 != null) {
      // Counts the tag, the length prefix and the album bytes: an album of 5 bytes adds 1 + 1 + 5
      // = 7.
      size += CodedOutputStream.computeMessageSize(1, d());
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public final UnknownFieldSet getUnknownFields() {
    return unknownFields;
  }

  @java.lang.Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof n)) {
      return super.equals(obj);
    }
    var other = (n) obj;

    var result = true;
    // Presence is compared before content, so an unset album never equals an explicitly set empty
    // album.
    result = result && (g() == other.g());
    if (g()) {
      result = result && d().equals(other.d());
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @java.lang.Override
  public int hashCode() {
    // Zero marks "not cached", so a hash that happens to come out as 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    var hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (g()) {
      // The field number is mixed in before the value, so a set field hashes differently from an
      // unset one.
      hash = (37 * hash) + 1;
      hash = (53 * hash) + d().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @java.lang.Override
  public b_2 newBuilderForType() {
    return h();
  }

  @java.lang.Override
  protected b_2 newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new b_2(parent);
  }

  @java.lang.Override
  protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
    return new n();
  }

  /** Builder for {@link n}. */
  public static final class b_2 extends GeneratedMessageV3.Builder<b_2>
      implements MessageOrBuilder {
    @java.lang.Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return z.b.ensureFieldAccessorsInitialized(
          n.class, b_2.class);
    }

    private b_2() {
      maybeForceBuilderInitialization();
    }

    private b_2(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }

    private void maybeForceBuilderInitialization() {}

    @java.lang.Override
    public b_2 clear() {
      super.clear();
      // Both branches drop the plain album value, and the second also drops the nested field
      // builder, leaving the builder with no album.
      if (m == null) {
        b = null;
      } else {
        b = null;
        m = null;
      }
      return this;
    }

    @java.lang.Override
    public b_2 clone() {
      return super.clone();
    }

    @java.lang.Override
    public Descriptors.Descriptor getDescriptorForType() {
      return z.a_4;
    }

    @java.lang.Override
    public n getDefaultInstanceForType() {
      return n.e();
    }

    @java.lang.Override
    public n build() {
      // isInitialized on n never returns false, so this exception is not reached for this type.
      n building = buildPartial();
      if (!building.isInitialized()) {
        throw newUninitializedMessageException(building);
      }
      return building;
    }

    @java.lang.Override
    public n buildPartial() {
      n result = new n(this);
      // The album comes from the nested builder when one exists, otherwise from the plain field; a
      // null b leaves the result unset.
      if (m == null) {
        result.n_2 = b;
      } else {
        result.n_2 = m.build();
      }
      onBuilt();
      return result;
    }

    @java.lang.Override
    public b_2 mergeFrom(Message other) {
      if (other instanceof n) {
        return l((n) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public b_2 l(n other) {
      // Merging the shared default instance changes nothing, so it returns at once without calling
      // onChanged.
      if (other == n.e()) {
        return this;
      }
      if (other.g()) {
        // An album in other is merged field by field into the current one instead of replacing it,
        // through k.
        k(other.d());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public b_2 mergeFrom(
        CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException {
      n parsedMessage = null;
      try {
        // If parsing fails, the finally block still merges whatever was read before the exception
        // is rethrown, so the builder keeps the partial data.
        parsedMessage = n.m.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (n) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          l(parsedMessage);
        }
      }
      return this;
    }

    private Album b = null;
    private SingleFieldBuilderV3<Album, Album.Builder, ?> m;

    /** Merges the given album into the current one, or sets it when none is set yet. */
    public b_2 k(Album value) {
      if (m == null) {
        if (b != null) {
          // An existing album is combined with the new one through a fresh Album builder;
          // buildPartial skips the initialization check.
          b = Album.newBuilder(b).mergeFrom(value).buildPartial();
        } else {
          b = value;
        }
        onChanged();
      } else {
        m.mergeFrom(value);
      }

      return this;
    }

    @java.lang.Override
    public b_2 addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }

    @java.lang.Override
    public b_2 clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }

    @java.lang.Override
    public b_2 clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }

    @java.lang.Override
    public final b_2 mergeUnknownFields(UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    @java.lang.Override
    public b_2 setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }

    @java.lang.Override
    public b_2 setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }

    @java.lang.Override
    public final b_2 setUnknownFields(UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }
  }

  @java.lang.Override
  public Parser<n> getParserForType() {
    return m;
  }

  private Album n_2;

  /**
   * Each parse call runs the private stream constructor, which does all the decoding.
   */
  private static final Parser<n> m =
      new AbstractParser<n>() {
        @java.lang.Override
        public n parsePartialFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new n(input, extensionRegistry);
        }
      };

  private n(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null extension registry throws NullPointerException before any input is read.
    Objects.requireNonNull(extensionRegistry);

    var unknownFields = UnknownFieldSet.newBuilder();
    try {
      var done = false;
      while (!done) {
        // A tag of 0 means the end of the input, which ends the loop through case 0.
        var tag = input.readTag();
        switch (tag) {
          case 0:
            {
              done = true;
              break;
            }
          default:
            {
              // Tags other than 0 and 10 are kept in unknownFields; a false result from
              // parseUnknownField ends the loop.
              if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          // field 1 (album); a repeated occurrence is merged into the earlier one
          case 10:
            {
              // Tag 10 is field 1 with wire type 2, since (1 << 3) | 2 = 10.
              Album.Builder subBuilder = null;
              if (n_2 != null) {
                subBuilder = n_2.toBuilder();
              }
              n_2 = input.readMessage(Album.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(n_2);
                n_2 = subBuilder.buildPartial();
              }

              break;
            }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception so that callers such as
      // b_2.mergeFrom can still merge it.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other I/O failures are wrapped so that callers only need to handle
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even an unfinished message has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output) throws java.io.IOException {

    // Must write exactly what getSerializedSize counts: field 1 only when set, then the unknown
    // fields.
    if (n_2 != null) {
      output.writeMessage(1, d());
    }
    unknownFields.writeTo(output);
  }

  // memoized isInitialized result: -1 not computed yet, 0 false, 1 true
  private byte o = -1;

  @java.lang.Override
  public final boolean isInitialized() {
    var isInitialized = o;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    // There are no required fields to check, so the result is cached as true on the first call.
    o = 1;
    return true;
  }

  @java.lang.Override
  public b_2 toBuilder() {
    // The default instance needs nothing copied; any other instance is merged into a fresh builder
    // through l.
    return this == b
        ? new b_2()
        : new b_2().l(this);
  }

  private static final n b;

  static {
    // Built with the no-argument constructor, so its album is unset and g() returns false for it.
    b = new n();
  }
}
