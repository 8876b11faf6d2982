/*
 * Holds an album record of eight numbered fields, reads it from protobuf wire data, writes it back
 * and builds it through a mutable builder. The private stream constructor parses tags into the
 * fields, and the static parser and the builder's stream merge both go through it. Six text
 * fields, a boolean, a long and one nested message follow proto3 rules: a field left at its
 * default is never written and never overrides a value during a merge. Text fields cache both
 * String and UTF-8 forms. The serialized size and the hash code are computed once and memoized.
 * Builder fields carry different letters from the message fields they fill.
 */
package com.google.photos.library.v1.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class Album extends GeneratedMessageV3 implements e {
  private static final long serialVersionUID = 0L;

  private Album(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Puts every field at its proto3 default. This constructor serves both the shared default
   * instance and the start of parsing, so any field absent from the input keeps these values.
   */
  private Album() {
    a = "";
    b = "";
    c = "";
    d = false;
    f = 0L;
    g = "";
    h = "";
  }

  @java.lang.Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  /**
   * Reads tags until tag 0 (end of input) or an end-group tag, and sets the matching field. A
   * field that appears twice keeps its last value, except field 5, which is merged. The registry
   * must not be null.
   */
  private Album(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // each tag combines the field number with its wire type
        int tag = input.readTag();
        // A tag is the field number shifted left by three, ORed with the wire type. For example,
        // 10 = 1<<3 | 2 is field 1 as length-delimited text, and 32 = 4<<3 | 0 is field 4 as a
        // varint.
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            java.lang.String s = input.readStringRequireUtf8();

            a = s;
            break;
          }
          case 18: {
            java.lang.String s = input.readStringRequireUtf8();

            b = s;
            break;
          }
          case 26: {
            java.lang.String s = input.readStringRequireUtf8();

            c = s;
            break;
          }
          case 32: {

            d = input.readBool();
            break;
          }
          case 42: {
            // a repeated occurrence of the nested message is merged into the previous one
            cg.a_2 subBuilder = null;
            if (e != null) {
              subBuilder = e.toBuilder();
            }
            e = input.readMessage(cg.m(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.a(e);
              e = subBuilder.buildPartial();
            }

            break;
          }
          case 48: {

            f = input.readInt64();
            break;
          }
          case 58: {
            java.lang.String s = input.readStringRequireUtf8();

            g = s;
            break;
          }
          case 66: {
            java.lang.String s = input.readStringRequireUtf8();

            h = s;
            break;
          }
          // An unrecognised tag is kept in unknownFields so that it is written back out unchanged.
          // A false return means an end-group tag was read, and that stops the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message to the exception so that callers such as the builder's
      // stream merge can still recover what was read.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even a partial message holds a built
      // unknown-field set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  /**
   * Returns a new builder that already contains the given album's non-default values, merged over
   * an empty default.
   */
  public static a_2 a(Album album) {
    return j.toBuilder().a(album);
  }

  public static final Descriptors.Descriptor
      a() {
    return ar.a;
  }

  public static a_2 q() {
    return j.toBuilder();
  }

  public static Album s() {
    return j;
  }

  public static Parser<Album> t() {
    return k;
  }

  protected a_2 a(GeneratedMessageV3.BuilderParent parent) {
    return new a_2(parent);
  }

  @java.lang.Override
  protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return a(parent);
  }

  @java.lang.Override
  public a_2 newBuilderForType() {
    return q();
  }

  @java.lang.Override
  public a_2 toBuilder() {
    // The shared default instance has nothing to copy, so it gets an empty builder. Any other
    // message is merged into a fresh builder.
    return this == j ? new a_2() : new a_2().a(this);
  }

  @java.lang.Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ar.b
        .ensureFieldAccessorsInitialized(
            Album.class, a_2.class);
  }

  /**
   * Holds either a String or a ByteString. Each accessor converts to the form it needs and caches
   * that form back in the field, so repeated calls convert only once. Being volatile, the field
   * makes the swapped form visible to other threads.
   */
  private volatile java.lang.Object a;

  /**
   * If the field holds bytes, they are decoded as UTF-8 once and the String replaces them.
   */
  public java.lang.String b() {
    java.lang.Object ref = a;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      a = s;
      return s;
    }
  }

  /**
   * Counterpart of b(). It encodes the String to UTF-8 once and keeps the bytes, which both
   * writeTo and getSerializedSize call for.
   */
  public ByteString
      c() {
    java.lang.Object ref = a;
    if (ref instanceof java.lang.String) {
      ByteString bytes =
          ByteString.copyFromUtf8(
              (java.lang.String) ref);
      a = bytes;
      return bytes;
    } else {
      return (ByteString) ref;
    }
  }

  private volatile java.lang.Object b;

  public java.lang.String d() {
    java.lang.Object ref = b;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      b = s;
      return s;
    }
  }

  public ByteString
      e() {
    java.lang.Object ref = b;
    if (ref instanceof java.lang.String) {
      ByteString bytes =
          ByteString.copyFromUtf8(
              (java.lang.String) ref);
      b = bytes;
      return bytes;
    } else {
      return (ByteString) ref;
    }
  }

  private volatile java.lang.Object c;

  public java.lang.String f() {
    java.lang.Object ref = c;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      c = s;
      return s;
    }
  }

  public ByteString
      g() {
    java.lang.Object ref = c;
    if (ref instanceof java.lang.String) {
      ByteString bytes =
          ByteString.copyFromUtf8(
              (java.lang.String) ref);
      c = bytes;
      return bytes;
    } else {
      return (ByteString) ref;
    }
  }

  private boolean d;

  public boolean h() {
    return d;
  }

  /**
   * Null means field 5 was never set. j() then returns cg.l() instead of null, while i() reports
   * whether the field is present.
   */
  private cg e;

  public boolean i() {
    return e != null;
  }

  public cg j() {
    return e == null ? cg.l() : e;
  }

  private long f;

  public long k() {
    return f;
  }

  private volatile java.lang.Object g;

  public java.lang.String l() {
    java.lang.Object ref = g;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      g = s;
      return s;
    }
  }

  public ByteString
      m() {
    java.lang.Object ref = g;
    if (ref instanceof java.lang.String) {
      ByteString bytes =
          ByteString.copyFromUtf8(
              (java.lang.String) ref);
      g = bytes;
      return bytes;
    } else {
      return (ByteString) ref;
    }
  }

  private volatile java.lang.Object h;

  public java.lang.String n() {
    java.lang.Object ref = h;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      h = s;
      return s;
    }
  }

  public ByteString
      o() {
    java.lang.Object ref = h;
    if (ref instanceof java.lang.String) {
      ByteString bytes =
          ByteString.copyFromUtf8(
              (java.lang.String) ref);
      h = bytes;
      return bytes;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Memoizes the result: -1 means not yet computed, 1 means initialized and 0 means not. The check
   * never sets 0, so the result is always true.
   */
  private byte i = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = i;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    i = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes fields in ascending number order and skips each one at its default, so a default
    // message serializes to nothing beyond unknown fields. For example, a message with only field
    // 6 set to 3 writes tag 48 and then the varint 3.
    if (!c().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, a);
    }
    if (!e().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, b);
    }
    if (!g().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, c);
    }
    if (d != false) {
      output.writeBool(4, d);
    }
    // Presence, not content, decides this, so a set but empty nested message is still written.
    if (e != null) {
      output.writeMessage(5, j());
    }
    if (f != 0L) {
      output.writeInt64(6, f);
    }
    if (!m().isEmpty()) {
      GeneratedMessageV3.writeString(output, 7, g);
    }
    if (!o().isEmpty()) {
      GeneratedMessageV3.writeString(output, 8, h);
    }
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // Reuses the size cached by an earlier call. The check relies on -1 marking an uncomputed
    // size.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!c().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, a);
    }
    if (!e().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, b);
    }
    if (!g().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, c);
    }
    if (d != false) {
      size += CodedOutputStream
        .computeBoolSize(4, d);
    }
    if (e != null) {
      size += CodedOutputStream
        .computeMessageSize(5, j());
    }
    if (f != 0L) {
      size += CodedOutputStream
        .computeInt64Size(6, f);
    }
    if (!m().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(7, g);
    }
    if (!o().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(8, h);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof Album)) {
      return super.equals(obj);
    }
    Album other = (Album) obj;

    if (!b()
        .equals(other.b())) return false;
    if (!d()
        .equals(other.d())) return false;
    if (!f()
        .equals(other.f())) return false;
    if (h()
        != other.h()) return false;
    // Presence of field 5 must match before contents are compared, so a set but default nested
    // message is not equal to an unset one.
    if (i() != other.i()) return false;
    if (i()) {
      if (!j()
          .equals(other.j())) return false;
    }
    if (k()
        != other.k()) return false;
    if (!l()
        .equals(other.l())) return false;
    if (!n()
        .equals(other.n())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // A stored 0 is treated as not yet computed, so a hash that really works out to 0 is
    // recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes in the descriptor, and then for each field its number and its value. Field 5 is
    // skipped while unset, matching equals.
    hash = (19 * hash) + a().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + b().hashCode();
    hash = (37 * hash) + 2;
    hash = (53 * hash) + d().hashCode();
    hash = (37 * hash) + 3;
    hash = (53 * hash) + f().hashCode();
    hash = (37 * hash) + 4;
    hash = (53 * hash) + Internal.hashBoolean(
        h());
    if (i()) {
      hash = (37 * hash) + 5;
      hash = (53 * hash) + j().hashCode();
    }
    hash = (37 * hash) + 6;
    hash = (53 * hash) + Internal.hashLong(
        k());
    hash = (37 * hash) + 7;
    hash = (53 * hash) + l().hashCode();
    hash = (37 * hash) + 8;
    hash = (53 * hash) + n().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Mutable builder for Album. Its fields a to c and d match the message's fields, but its g, h
   * and i feed the message's f, g and h. Field 5 is kept either directly in e or in the field
   * builder f.
   */
  public static final class a_2 extends
      GeneratedMessageV3.Builder<a_2> implements
      e {
    @java.lang.Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ar.b
          .ensureFieldAccessorsInitialized(
              Album.class, a_2.class);
    }

    private a_2() {
      f();
    }

    private a_2(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      f();
    }
    private void f() {
      if (Album.alwaysUseFieldBuilders) {
      }
    }
    @java.lang.Override
    public a_2 clear() {
      super.clear();
      a = "";

      b = "";

      c = "";

      d = false;

      // Both storage forms of field 5 are reset, so buildPartial cannot pick up a stale value from
      // either one.
      if (f == null) {
        e = null;
      } else {
        e = null;
        f = null;
      }
      g = 0L;

      h = "";

      i = "";

      return this;
    }

    @java.lang.Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ar.a;
    }

    @java.lang.Override
    public Album getDefaultInstanceForType() {
      return Album.s();
    }

    @java.lang.Override
    public Album build() {
      Album result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public Album buildPartial() {
      // Copies the builder state into a new message without checking isInitialized. Note the
      // shifted letters: g becomes f, h becomes g and i becomes h.
      Album result = new Album(this);
      result.a = a;
      result.b = b;
      result.c = c;
      result.d = d;
      // When a field builder exists it holds the current value of field 5, and e is ignored.
      if (f == null) {
        result.e = e;
      } else {
        result.e = f.build();
      }
      result.f = g;
      result.g = h;
      result.h = i;
      onBuilt();
      return result;
    }

    @java.lang.Override
    public a_2 clone() {
      return super.clone();
    }
    @java.lang.Override
    public a_2 setField(
        Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public a_2 clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public a_2 clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public a_2 setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, java.lang.Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public a_2 addRepeatedField(
        Descriptors.FieldDescriptor field,
        java.lang.Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public a_2 mergeFrom(Message other) {
      if (other instanceof Album) {
        return a((Album)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Copies only the non-default values of the other album. A text field set to "" or a boolean
     * set to false therefore never clears a value already present. The shared default instance is
     * skipped outright.
     */
    public a_2 a(Album other) {
      if (other == Album.s()) return this;
      if (!other.b().isEmpty()) {
        a = other.a;
        onChanged();
      }
      if (!other.d().isEmpty()) {
        b = other.b;
        onChanged();
      }
      if (!other.f().isEmpty()) {
        c = other.c;
        onChanged();
      }
      if (other.h() != false) {
        a(other.h());
      }
      // Field 5 is merged through a(cg) rather than replaced.
      if (other.i()) {
        a(other.j());
      }
      if (other.k() != 0L) {
        a(other.k());
      }
      if (!other.l().isEmpty()) {
        h = other.g;
        onChanged();
      }
      if (!other.n().isEmpty()) {
        i = other.h;
        onChanged();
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
    public a_2 mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // Parses a whole Album and merges it in. If parsing fails, the partial message is still
      // merged in the finally block, and then the underlying IOException is rethrown.
      Album parsedMessage = null;
      try {
        parsedMessage = Album.k.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (Album) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          a(parsedMessage);
        }
      }
      return this;
    }

    private java.lang.Object a = "";

    private java.lang.Object b = "";

    private java.lang.Object c = "";

    private boolean d;

    public a_2 a(boolean value) {

      d = value;
      onChanged();
      return this;
    }

    private cg e = null;
    private SingleFieldBuilderV3<
        cg, cg.a_2, ch> f;

    /**
     * With no field builder, an existing value is built together with the given one through cg's
     * builder, and a null slot simply takes the given value. With a field builder, the work is
     * handed to its mergeFrom.
     */
    public a_2 a(cg value) {
      if (f == null) {
        if (e != null) {
          e =
            cg.a(e).a(value).buildPartial();
        } else {
          e = value;
        }
        onChanged();
      } else {
        f.mergeFrom(value);
      }

      return this;
    }

    /**
     * Becomes the message's field 6, which is f there.
     */
    private long g;

    public a_2 a(long value) {

      g = value;
      onChanged();
      return this;
    }

    private java.lang.Object h = "";

    private java.lang.Object i = "";

    @java.lang.Override
    public final a_2 setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @java.lang.Override
    public final a_2 mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared default instance. Accessors and merges compare against it by identity to skip work.
   */
  private static final Album j;
  static {
    j = new Album();
  }

  /**
   * The parser just runs the stream constructor, so parsing rules live in that one place.
   */
  private static final Parser<Album>
      k = new AbstractParser<Album>() {
    @java.lang.Override
    public Album parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new Album(input, extensionRegistry);
    }
  };

  @java.lang.Override
  public Parser<Album> getParserForType() {
    return k;
  }

  @java.lang.Override
  public Album getDefaultInstanceForType() {
    return j;
  }

}
