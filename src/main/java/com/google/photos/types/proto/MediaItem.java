/*
 * Holds one media item as a protocol buffers message with six string fields (numbers 1 to 5 and 8)
 * and two nested message fields (6 and 7), and converts it to and from the wire format. Reading
 * goes through the parser m, which calls the stream constructor. Writing goes through writeTo and
 * getSerializedSize, and both skip empty strings and absent messages. Each string field holds
 * either a String or a ByteString, and its accessors convert it lazily and cache the converted
 * form back into the field. Changes go through the nested builder b_2: its buildPartial copies its
 * fields into a new instance, and its l merges another item in.
 */
package com.google.photos.types.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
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

/** A media item in Google Photos. */
public final class MediaItem extends GeneratedMessageV3 implements
    MessageOrBuilder {

  private MediaItem(
      GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every string field to the empty string so that accessors never meet null. Message fields
   * stay null, which means unset. The shared default instance b is built with this constructor.
   */
  private MediaItem() {
    n = "";
    o = "";
    p = "";
    q = "";
    r = "";
    u = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a new blank item rather than the shared default instance b.
    return new MediaItem();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads fields until tag 0, which marks end of input, or until parseUnknownField declines a tag.
   * A tag is (field number << 3) | wire type, and every field here uses wire type 2
   * (length-delimited). So field 1 arrives as tag 10, field 2 as 18, field 6 as 50 and field 8 as
   * 66. Tags not listed are kept in unknownFields, not dropped.
   */
  private MediaItem(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is checked before any reading, so a null fails at once instead of part way
    // through the input.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // This default label comes first, but Java matches switch labels by value, so it still
          // catches only tags not listed below.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // readStringRequireUtf8 rejects malformed UTF-8 with InvalidProtocolBufferException,
            // so any string stored here is valid text.
            String s = input.readStringRequireUtf8();

            n = s;
            break;
          }
          case 18: {
            String s = input.readStringRequireUtf8();

            o = s;
            break;
          }
          case 26: {
            String s = input.readStringRequireUtf8();

            p = s;
            break;
          }
          case 34: {
            String s = input.readStringRequireUtf8();

            q = s;
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();

            r = s;
            break;
          }
          case 50: {
            // If field 6 was already read earlier in the stream, a builder is made from that
            // earlier value and the new message is passed to it through l. The partial build of
            // that builder then replaces the field. On a first occurrence the message just read is
            // kept as is.
            MediaMetadata.c_2 subBuilder = null;
            if (this.s != null) {
              subBuilder = this.s.toBuilder();
            }
            this.s = input.readMessage(MediaMetadata.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.l(this.s);
              this.s = subBuilder.buildPartial();
            }

            break;
          }
          case 58: {
            // Same handling as field 6, for the field 7 message and its builder type.
            com.google.photos.types.proto.b_2.b_3 subBuilder = null;
            if (this.t != null) {
              subBuilder = this.t.toBuilder();
            }
            this.t = input.readMessage(com.google.photos.types.proto.b_2.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.k(this.t);
              this.t = subBuilder.buildPartial();
            }

            break;
          }
          case 66: {
            String s = input.readStringRequireUtf8();

            u = s;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching this half-filled item lets callers, such as the builder's mergeFrom, recover the
      // fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other I/O errors are wrapped, so this constructor only throws
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message carries the unknown
      // fields gathered so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // The builder's getDescriptorForType returns the same descriptor object, e_2.a.
    return e_2.a;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective field access to this class and its builder; the same table e_2.b is used by
    // the builder.
    return e_2.b
        .ensureFieldAccessorsInitialized(
            MediaItem.class, MediaItem.b_2.class);
  }

  // Field 1 (id).
  private volatile Object n;
  /**
   * If the field holds a ByteString from parsing, it is decoded as UTF-8 and the String is written
   * back, so later calls skip decoding. The field is volatile, so a thread that reads the cached
   * String sees it fully built.
   */
  public String getId() {
    Object ref = n;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      n = s;
      return s;
    }
  }
  /** Field 1 (id) as bytes. */
  public ByteString
      y() {
    // Mirror of getId: a String is encoded as UTF-8 once and the ByteString is cached in the same
    // field. The field therefore holds whichever form was last requested. writeTo and
    // getSerializedSize call this method, so serializing leaves the field holding bytes.
    Object ref = n;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      n = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Field 2 (description).
  private volatile Object o;
  public String getDescription() {
    Object ref = o;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      o = s;
      return s;
    }
  }
  /** Field 2 (description) as bytes. */
  public ByteString
      v() {
    Object ref = o;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      o = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Field 3.
  private volatile Object p;
  /** Field 3 as a string. */
  public String C() {
    // Same String and ByteString caching as getId, applied to field 3.
    Object ref = p;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      p = s;
      return s;
    }
  }
  /** Field 3 as bytes. */
  public ByteString
      D() {
    Object ref = p;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      p = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Field 4.
  private volatile Object q;
  /** Field 4 as a string. */
  public String q() {
    // This method and the field it reads share the name q. Java keeps methods and fields in
    // separate namespaces, so ref reads the field.
    Object ref = q;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      q = s;
      return s;
    }
  }
  /** Field 4 as bytes. */
  public ByteString
      r() {
    Object ref = q;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      q = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Field 5.
  private volatile Object r;
  /** Field 5 as a string. */
  public String A() {
    Object ref = r;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      r = s;
      return s;
    }
  }
  /** Field 5 as bytes. */
  public ByteString
      B() {
    // The method r() and the field r are distinct in the same way as q() and q.
    Object ref = r;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      r = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  // Field 6 (metadata message).
  private MediaMetadata s;
  /** Whether field 6 is set. */
  public boolean F() {
    // Only the message fields track presence, through null. A string field cannot tell unset from
    // empty.
    return s != null;
  }
  /** Field 6, or the default metadata when unset. */
  public MediaMetadata z() {
    // Never returns null: when the field is unset it returns MediaMetadata.i(). Callers must use
    // F() to tell an absent value from a present but empty one.
    return s == null ? MediaMetadata.i() : s;
  }

  // Field 7 (message).
  private com.google.photos.types.proto.b_2 t;
  /** Whether field 7 is set. */
  public boolean E() {
    return t != null;
  }
  /** Field 7, or its default instance when unset. */
  public com.google.photos.types.proto.b_2 s() {
    return t == null ? com.google.photos.types.proto.b_2.h() : t;
  }

  // Field 8.
  private volatile Object u;
  /** Field 8 as a string. */
  public String w() {
    Object ref = u;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      u = s;
      return s;
    }
  }
  /** Field 8 as bytes. */
  public ByteString
      x() {
    Object ref = u;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8(
          (String) ref);
      u = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Cache for isInitialized, where -1 means not yet computed and 1 means initialized. No field
   * here is required, so the check ends by storing 1 and returning true.
   */
  private byte v = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = v;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    v = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Fields are written in ascending field-number order, followed by the unknown fields. Each
    // emptiness check goes through a bytes accessor, which also converts that string field to its
    // ByteString form before it is written.
    if (!y().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, n);
    }
    if (!v().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, o);
    }
    if (!D().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, p);
    }
    if (!r().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, q);
    }
    if (!B().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, r);
    }
    // A message field is written whenever it is set, even if the nested message is empty, so its
    // presence survives a round trip.
    if (s != null) {
      output.writeMessage(6, z());
    }
    if (t != null) {
      output.writeMessage(7, s());
    }
    if (!x().isEmpty()) {
      GeneratedMessageV3.writeString(output, 8, u);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first computation. Example: an item whose only content is id
    // "ab" costs 1 tag byte, 1 length byte and 2 data bytes, so its size is 4.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (!y().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, n);
    }
    if (!v().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, o);
    }
    if (!D().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(3, p);
    }
    if (!r().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(4, q);
    }
    if (!B().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, r);
    }
    if (s != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, z());
    }
    if (t != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(7, s());
    }
    if (!x().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(8, u);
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
    // A non-MediaItem argument is handed to the superclass comparison rather than rejected
    // outright.
    if (!(obj instanceof MediaItem)) {
      return super.equals(obj);
    }
    MediaItem other = (MediaItem) obj;

    // String fields compare by value, so an unset field and one set to "" are equal. Message
    // fields compare presence first, and compare content only when both sides are set.
    if (!getId()
        .equals(other.getId())) return false;
    if (!getDescription()
        .equals(other.getDescription())) return false;
    if (!C()
        .equals(other.C())) return false;
    if (!q()
        .equals(other.q())) return false;
    if (!A()
        .equals(other.A())) return false;
    if (F() != other.F()) return false;
    if (F()) {
      if (!z()
          .equals(other.z())) return false;
    }
    if (E() != other.E()) return false;
    if (E()) {
      if (!s()
          .equals(other.s())) return false;
    }
    if (!w()
        .equals(other.w())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks an uncomputed hash, so a hash that truly comes out as 0 is recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then each field's number followed by its value's hash, so the same
    // value in two different fields hashes differently. An absent message field adds nothing, in
    // line with equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getId().hashCode();
    hash = (37 * hash) + 2;
    hash = (53 * hash) + getDescription().hashCode();
    hash = (37 * hash) + 3;
    hash = (53 * hash) + C().hashCode();
    hash = (37 * hash) + 4;
    hash = (53 * hash) + q().hashCode();
    hash = (37 * hash) + 5;
    hash = (53 * hash) + A().hashCode();
    if (F()) {
      hash = (37 * hash) + 6;
      hash = (53 * hash) + z().hashCode();
    }
    if (E()) {
      hash = (37 * hash) + 7;
      hash = (53 * hash) + s().hashCode();
    }
    hash = (37 * hash) + 8;
    hash = (53 * hash) + w().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }


  @Override
  public b_2 newBuilderForType() {
    return G();
  }
  /** Returns a new empty builder. */
  public static b_2 G() {
    // toBuilder sees the default instance b itself and returns a fresh empty builder.
    return b.toBuilder();
  }
  /** Returns a new builder filled from the given item. */
  public static b_2 H(MediaItem prototype) {
    // Starts from an empty builder and merges the prototype with l, so only the prototype's
    // non-empty strings and present messages are copied.
    return b.toBuilder().l(prototype);
  }
  @Override
  public b_2 toBuilder() {
      // The default instance has nothing worth merging, so it gets a plain new builder without the
      // l call.
      return this == b
          ? new b_2() : new b_2().l(this);
  }

  @Override
  protected b_2 newBuilderForType(
          BuilderParent parent) {
    // This builder is tied to a parent, for use when an item is edited as a nested field of
    // another message.
    b_2 builder = new b_2(parent);
    return builder;
  }
  /** Builder for {@link MediaItem}. */
  public static final class b_2 extends
      GeneratedMessageV3.Builder<b_2> implements
      MessageOrBuilder {

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return e_2.b
          .ensureFieldAccessorsInitialized(
              MediaItem.class, MediaItem.b_2.class);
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
      // Nothing is initialized eagerly.
    }
    @Override
    public b_2 clear() {
      super.clear();
      // Returns each field to its unset state. Strings become "". For fields 6 and 7, both the
      // plain value and any nested field builder become null.
      b = "";

      m = "";

      n = "";

      o = "";

      p = "";

      if (r == null) {
        q = null;
      } else {
        q = null;
        r = null;
      }
      if (t == null) {
        s = null;
      } else {
        s = null;
        t = null;
      }
      u = "";

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return e_2.a;
    }

    @Override
    public MediaItem getDefaultInstanceForType() {
      // MediaItem.t() returns the shared default instance b.
      return MediaItem.t();
    }

    @Override
    public MediaItem build() {
      // MediaItem.isInitialized returns true in every case shown, so this check does not throw for
      // this type.
      MediaItem result = buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public MediaItem buildPartial() {
      // The stored String or ByteString objects are copied as they are, with no conversion. For
      // fields 6 and 7, an active nested builder takes precedence over the plain value and is
      // built at this point.
      MediaItem result = new MediaItem(this);
      result.n = b;
      result.o = m;
      result.p = n;
      result.q = o;
      result.r = p;
      if (r == null) {
        result.s = q;
      } else {
        result.s = r.build();
      }
      if (t == null) {
        result.t = s;
      } else {
        result.t = t.build();
      }
      result.u = u;
      onBuilt();
      return result;
    }

    @Override
    public b_2 clone() {
      return super.clone();
    }

    @Override
    public b_2 setField(
        Descriptors.FieldDescriptor field, Object value) {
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
        Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }

    @Override
    public b_2 mergeFrom(Message other) {
      // A MediaItem takes the typed path through l. Any other message goes to the superclass's
      // reflective merge.
      if (other instanceof MediaItem) {
        return l((MediaItem)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /** Merges the set fields of the given item into this builder. */
    public b_2 l(MediaItem other) {
      // Merging the default instance does nothing; it is detected by identity. A string field is
      // overwritten only when the other item's value is non-empty. Example: a builder with id "a"
      // keeps "a" when merged with id "", but becomes "b" when merged with id "b". Message fields
      // are merged through o and k rather than replaced.
      if (other == MediaItem.t()) return this;
      if (!other.getId().isEmpty()) {
        // Copies the raw field object, which may be either a String or a ByteString.
        b = other.n;
        onChanged();
      }
      if (!other.getDescription().isEmpty()) {
        m = other.o;
        onChanged();
      }
      if (!other.C().isEmpty()) {
        n = other.p;
        onChanged();
      }
      if (!other.q().isEmpty()) {
        o = other.q;
        onChanged();
      }
      if (!other.A().isEmpty()) {
        p = other.r;
        onChanged();
      }
      if (other.F()) {
        o(other.z());
      }
      if (other.E()) {
        k(other.s());
      }
      if (!other.w().isEmpty()) {
        u = other.u;
        onChanged();
      }
      // Unknown fields from the other item are added to this builder's set rather than replacing
      // it.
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
        throws java.io.IOException {
      MediaItem parsedMessage = null;
      try {
        // If parsing fails, the finally block still merges the fields read before the error, and
        // then the unwrapped I/O exception is rethrown. The builder can therefore end up partly
        // updated.
        parsedMessage = MediaItem.m.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (MediaItem) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          l(parsedMessage);
        }
      }
      return this;
    }

    // Field 1 (id).
    private Object b = "";

    // Field 2 (description).
    private Object m = "";

    // Field 3.
    private Object n = "";

    // Field 4.
    private Object o = "";

    // Field 5.
    private Object p = "";

    // Field 6 (metadata message) and its nested builder.
    private MediaMetadata q;
    /**
     * Nested builder for field 6. While it is non-null it holds the live value, and buildPartial
     * ignores q.
     */
    private SingleFieldBuilderV3<
        MediaMetadata, MediaMetadata.c_2, ?> r;
    /** Merges the given metadata into field 6. */
    public b_2 o(MediaMetadata value) {
      // With no nested builder, an existing value q is combined with value through
      // MediaMetadata.t(q).l(value), and the partial build is stored. If nothing is stored yet,
      // value is kept as is. When a nested builder exists, the merge goes to it instead.
      if (r == null) {
        if (q != null) {
          q =
            MediaMetadata.t(q).l(value).buildPartial();
        } else {
          q = value;
        }
        onChanged();
      } else {
        r.mergeFrom(value);
      }

      return this;
    }

    // Field 7 (message) and its nested builder.
    private com.google.photos.types.proto.b_2 s;
    private SingleFieldBuilderV3<
        com.google.photos.types.proto.b_2, com.google.photos.types.proto.b_2.b_3, ?> t;
    /** Merges the given message into field 7. */
    public b_2 k(com.google.photos.types.proto.b_2 value) {
      // Same merge logic as o, applied to field 7 and its builder type.
      if (t == null) {
        if (s != null) {
          s =
            com.google.photos.types.proto.b_2.o(s).k(value).buildPartial();
        } else {
          s = value;
        }
        onChanged();
      } else {
        t.mergeFrom(value);
      }

      return this;
    }

    // Field 8.
    private Object u = "";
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

  /**
   * Shared default instance, with all strings empty and both messages unset. l compares against it
   * by identity, and toBuilder uses it to skip merging.
   */
  private static final MediaItem b;
  static {
    b = new MediaItem();
  }

  /** Returns the default (empty) instance. */
  public static MediaItem t() {
    return b;
  }

  private static final Parser<MediaItem>
      m = new AbstractParser<MediaItem>() {
    @Override
    public MediaItem parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new MediaItem(input, extensionRegistry);
    }
  };

  public static Parser<MediaItem> parser() {
    return m;
  }

  @Override
  public Parser<MediaItem> getParserForType() {
    return m;
  }

  @Override
  public MediaItem getDefaultInstanceForType() {
    return b;
  }

}
