/*
 * Defines a protobuf message with three fields, plus its builder b_2: a UTF-8 string (field 1, tag
 * 10), a MediaMetadata message (field 2, tag 18) and a MediaItem message (field 3, tag 26).
 * Parsing goes through the shared parser m, which runs the stream constructor. Building goes
 * through b_2.buildPartial, which copies the builder's state into a new instance. Field 1 is held
 * as either a String or a ByteString; k() and l() convert it lazily and cache the result back into
 * n. Serialized size and hash code are memoized after the first computation, so they rely on an
 * instance not changing after it is built.
 */
package com.google.photos.library.v1.c;

import com.google.photos.types.proto.MediaItem;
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

import java.io.IOException;
import java.util.Objects;

import proto.messages.common.MediaMetadata;

public final class n0 extends GeneratedMessageV3 implements MessageOrBuilder {
  /**
   * Shared default instance with an empty string and both messages unset; g(),
   * getDefaultInstanceForType and o() all start from it.
   */
  private static final n0 b = new n0();
  /**
   * Parser returned by parser() and getParserForType; the builder's stream mergeFrom also parses
   * through it.
   */
  private static final Parser<n0> m =
      new AbstractParser<n0>() {
        @Override
        public n0 parsePartialFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new n0(input, extensionRegistry);
        }
      };
  /**
   * Memo for isInitialized: -1 means not yet checked, 1 means known true, 0 means known false.
   */
  private byte q;
  /**
   * Field 1 as a String or a ByteString; volatile, so a form cached by one thread is visible to
   * others.
   */
  private volatile Object n;
  /**
   * A null value means field 3 is unset; presence checks test this directly, while i() substitutes
   * the default instance.
   */
  private MediaItem p;
  private MediaMetadata o;

  /**
   * Used by buildPartial, which then assigns the three fields directly on the result.
   */
  private n0(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
    this.q = -1;
  }

  /**
   * Fields 2 and 3 start null (unset) and field 1 starts empty, matching the default instance.
   */
  private n0() {
    this.q = -1;
    this.n = "";
  }

  private n0(
      CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry throws NullPointerException before any bytes are read.
    Objects.requireNonNull(extensionRegistry);
    com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder();
    boolean done = false;
    try {
      while (!done) {
        try {
          // A tag is (field number << 3) | wire type; for example, field 2 length-delimited gives
          // (2 << 3) | 2 = 18.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input has ended.
            case 0:
              done = true;
              continue;
            case 10:
              // Invalid UTF-8 raises InvalidProtocolBufferException; if field 1 appears twice, the
              // last value wins.
              this.n = input.readStringRequireUtf8();
              continue;
            case 18:
              MediaMetadata.Builder subBuilder = null;
              // If field 2 appears more than once, the later occurrence is merged into the earlier
              // one rather than replacing it.
              if (this.o != null) {
                subBuilder = this.o.toBuilder();
              }
              this.o = input.readMessage(MediaMetadata.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(this.o);
                this.o = subBuilder.buildPartial();
              }
              continue;
            case 26:
              MediaItem.Builder subBuilder1 = null;
              // Same repeat-merging rule as field 2, applied to field 3.
              if (this.p != null) {
                subBuilder1 = this.p.toBuilder();
              }
              this.p = input.readMessage(MediaItem.parser(), extensionRegistry);
              if (subBuilder1 != null) {
                subBuilder1.mergeFrom(this.p);
                this.p = subBuilder1.buildPartial();
              }
              continue;
            default:
          }
          // Unrecognised tags are kept in unknownFields so they are written back out; a false
          // return stops the loop.
          if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
            done = true;
          }
        } catch (InvalidProtocolBufferException e) {
          // Attaches the partially filled message so callers can recover what was read before the
          // error.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
      }
    } finally {
      // Runs in finally, so a failed parse still leaves the partial message with its unknown
      // fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  /**
   * Returns the media item (field 3), or its default instance when unset.
   */
  public MediaItem i() {
    return this.p == null ? MediaItem.getDefaultInstance() : this.p;
  }

  /**
   * Returns the metadata (field 2), or its default instance when unset.
   */
  public MediaMetadata j() {
    return this.o == null ? MediaMetadata.getDefaultInstance() : this.o;
  }

  /**
   * Returns the key (field 1), caching the decoded string.
   */
  public String k() {
    Object ref = this.n;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // n holds a ByteString after l() cached one or the builder copied one; decoding replaces it
      // so later calls skip the conversion.
      String s = ((ByteString) ref).toStringUtf8();
      this.n = s;
      return s;
    }
  }

  /**
   * Returns the key as UTF-8 bytes, caching the encoded form.
   */
  public ByteString l() {
    Object ref = this.n;
    if (ref instanceof String) {
      // The reverse of k(): each call converts only when the cached form differs, so alternating
      // k() and l() converts every time.
      ByteString b = ByteString.copyFromUtf8((String) ref);
      this.n = b;
      return b;
    }
    return (ByteString) ref;
  }

  /**
   * Whether the media item field is set.
   */
  public boolean m() {
    return this.p != null;
  }

  /**
   * Whether the metadata field is set.
   */
  public boolean n() {
    return this.o != null;
  }

  @Override
  public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  public static n0 g() {
    return b;
  }

  public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
    return z.m;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
  internalGetFieldAccessorTable() {
    return z.n.ensureFieldAccessorsInitialized(
        n0.class, b_2.class);
  }

  @Override
  public final boolean isInitialized() {
    byte isInitialized = this.q;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    // No field is checked, so the first call records and returns true.
    this.q = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // An empty field 1 is not written; l() also swaps n to its ByteString form as a side effect.
    // Fields are written in ascending number order, then the unknown fields.
    if (!l().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, this.n);
    }
    if (this.o != null) {
      output.writeMessage(2, j());
    }
    if (this.p != null) {
      output.writeMessage(3, i());
    }
    this.unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until it is first computed.
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // Uses the same presence conditions as writeTo, so the size matches the bytes actually
    // written.
    if (!l().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, this.n);
    }
    if (this.o != null) {
      size += CodedOutputStream.computeMessageSize(2, j());
    }
    if (this.p != null) {
      size += CodedOutputStream.computeMessageSize(3, i());
    }
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  @Override
  public Parser<n0> getParserForType() {
    return m;
  }

  @Override
  protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
    return new n0();
  }

  @Override
  public n0 getDefaultInstanceForType() {
    return b;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof n0)) {
      // Objects that are not n0 fall back to the superclass comparison.
      return super.equals(obj);
    }
    n0 other = (n0) obj;

    // Field 1 is compared as decoded strings, so String and ByteString forms of the same text are
    // equal.
    if (!k().equals(other.k())) {
      return false;
    }
    // Presence is compared before value, so an unset message differs from one set to its default
    // instance.
    if (n() != other.n()) {
      return false;
    }
    if (n() && !j().equals(other.j())) {
      return false;
    }
    if (m() != other.m()) {
      return false;
    }
    if (m() && !i().equals(other.i())) {
      return false;
    }
    return this.unknownFields.equals(other.unknownFields);
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that happens to equal 0 is recomputed on every call.
    if (this.memoizedHashCode != 0) {
      return this.memoizedHashCode;
    }
    int hash = 779;
    hash = hash + getDescriptor().hashCode();
    // Each field mixes in its number (times 37) and then its value (times 53); field 1 is always
    // included, even when empty.
    hash = 37 * hash + 1;
    hash = 53 * hash + k().hashCode();
    if (n()) {
      hash = 37 * hash + 2;
      hash = 53 * hash + j().hashCode();
    }
    if (m()) {
      hash = 37 * hash + 3;
      hash = 53 * hash + i().hashCode();
    }
    hash = 29 * hash + this.unknownFields.hashCode();
    this.memoizedHashCode = hash;
    return hash;
  }

  @Override
  public b_2 newBuilderForType() {
    return o();
  }

  @Override
  protected b_2 newBuilderForType(
      BuilderParent parent) {
    return new b_2(parent);
  }

  @Override
  public b_2 toBuilder() {
    // The default instance has nothing to copy, so it gets a fresh builder without a merge.
    return (this == b) ? new b_2() : new b_2().k(this);
  }

  public static b_2 o() {
    return b.toBuilder();
  }

  public static Parser<n0> parser() {
    return m;
  }

  public static final class b_2 extends GeneratedMessageV3.Builder<b_2>
      implements MessageOrBuilder {
    /**
     * Builder copy of field 1, kept in whichever form (String or ByteString) was assigned.
     */
    private Object b;
    /**
     * Plain value of field 3, used while the field builder p is null.
     */
    private MediaItem o;
    private SingleFieldBuilderV3<MediaItem, MediaItem.Builder,
        ?> p;
    private MediaMetadata m;
    private SingleFieldBuilderV3<MediaMetadata, MediaMetadata.Builder,
        ?> n;

    private b_2() {
      this.b = "";
      // The flag check has no body, so the field builders p and n stay null after construction.
      maybeForceBuilderInitialization();
    }

    private b_2(BuilderParent parent) {
      super(parent);
      this.b = "";
      maybeForceBuilderInitialization();
    }

    private void maybeForceBuilderInitialization() {
      // No nested field builders are created eagerly.
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
      }
    }

    @Override
    public b_2 addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }

    @Override
    public n0 build() {
      // n0.isInitialized returns true for a new instance, so no exception is thrown here and the
      // result equals buildPartial.
      n0 result = buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public n0 buildPartial() {
      // The superclass constructor takes the builder's unknown fields; the field values are
      // assigned below.
      n0 result = new n0(this);
      result.n = this.b;
      SingleFieldBuilderV3<MediaMetadata, MediaMetadata.Builder, ?> metadataBuilderV3 =
          this.n;
      // Takes the field builder's built value when one exists, otherwise the plain value.
      if (metadataBuilderV3 == null) {
        result.o = this.m;
      } else {
        result.o = metadataBuilderV3.build();
      }
      SingleFieldBuilderV3<MediaItem, MediaItem.Builder, ?> mediaItemBuilderV3 =
          this.p;
      if (mediaItemBuilderV3 == null) {
        result.p = this.o;
      } else {
        result.p = mediaItemBuilderV3.build();
      }
      onBuilt();
      return result;
    }

    @Override
    public b_2 clear() {
      super.clear();
      this.b = "";
      // Both plain values and field builders are dropped, so the next merge starts from an unset
      // field.
      if (this.n == null) {
        this.m = null;
      } else {
        this.m = null;
        this.n = null;
      }
      if (this.p == null) {
        this.o = null;
      } else {
        this.o = null;
        this.p = null;
      }
      return this;
    }

    @Override
    public b_2 clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }

    @Override
    public b_2 clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }

    @Override
    public b_2 clone() {
      return super.clone();
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
      return z.m;
    }

    @Override
    public n0 getDefaultInstanceForType() {
      return n0.g();
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return z.n.ensureFieldAccessorsInitialized(
          n0.class, b_2.class);
    }

    @Override
    public final boolean isInitialized() {
      // No field is validated, so a builder is always considered complete.
      return true;
    }

    /**
     * Merges the set fields of another message into this builder.
     */
    public b_2 k(n0 other) {
      // Merging the default instance changes nothing, so the unknown-field merge and change
      // notification are skipped.
      if (other == n0.g()) {
        return this;
      }
      // A non-empty string replaces this builder's string, but an empty one does not: with "a"
      // here and "" in other, the string stays "a". Fields 2 and 3 are merged recursively by o()
      // and n().
      if (!other.k().isEmpty()) {
        // Copies n in its stored form, which avoids a UTF-8 conversion.
        this.b = other.n;
        onChanged();
      }
      if (other.n()) {
        o(other.j());
      }
      if (other.m()) {
        n(other.i());
      }
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public b_2 mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException {
      n0 parsedMessage = null;
      try {
        parsedMessage = n0.m
            .parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, whatever was parsed before the error is still merged by the finally block,
        // and then the IO cause is rethrown.
        parsedMessage = (n0) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          k(parsedMessage);
        }
      }
      return this;
    }

    @Override
    public b_2 mergeFrom(Message other) {
      // An n0 is merged field by field through k(); any other message goes through the
      // superclass's descriptor-based merge.
      if (other instanceof n0) {
        return k((n0) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Merges the given media item into field 3.
     */
    public b_2 n(MediaItem value) {
      SingleFieldBuilderV3<MediaItem, MediaItem.Builder,
          ?> mediaItemBuilderV3 = this.p;
      if (mediaItemBuilderV3 == null) {
        // With an existing value, fields set in value override and the others are kept, so merging
        // an item with only an id keeps the current item's other fields.
        if (this.o != null) {
          this.o =
              MediaItem.newBuilder(this.o).mergeFrom(value).buildPartial();
        } else {
          // With no existing value, the incoming message is stored as given.
          this.o = value;
        }
        onChanged();
      } else {
        // When a field builder is active, the merge goes into it, so buildPartial picks up the
        // merged value.
        mediaItemBuilderV3.mergeFrom(value);
      }
      return this;
    }

    /**
     * Merges the given metadata into field 2.
     */
    public b_2 o(MediaMetadata value) {
      SingleFieldBuilderV3<MediaMetadata, MediaMetadata.Builder,
          ?> metadataBuilderV3 = this.n;
      if (metadataBuilderV3 == null) {
        if (this.m != null) {
          // Same merge rule as n(), applied to field 2: fields set in value override and unset
          // ones are kept.
          this.m = MediaMetadata.newBuilder(this.m).mergeFrom(value).buildPartial();
        } else {
          this.m = value;
        }
        onChanged();
      } else {
        metadataBuilderV3.mergeFrom(value);
      }
      return this;
    }

    @Override
    public final b_2 mergeUnknownFields(com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    @Override
    public b_2 setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }

    @Override
    public b_2 setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }

    @Override
    public final b_2 setUnknownFields(com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }
  }
}
