/*
 * Holds a single album identifier as a protocol buffer message and moves it between object form
 * and wire bytes. Reading goes through PARSER, which runs the stream constructor to decode tag by
 * tag. Writing goes through writeTo and getSerializedSize, both of which leave out an empty
 * identifier. The Builder collects a value and copies it into a new instance in buildPartial,
 * while toBuilder and mergeRequest copy an instance back into a builder. The identifier is kept as
 * either a String or a ByteString, and each getter swaps the field to the form it returns so that
 * later calls of the same getter need no conversion.
 */
package com.google.photos.library.v1.request;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Objects;

public final class AlbumIdRequest extends GeneratedMessageV3 implements MessageOrBuilder {
    /**
     * Holds either a String or a ByteString with the same UTF-8 text; volatile so that a getter's
     * swap to the other form is visible to other threads.
     */
    private volatile Object albumId_;
    /**
     * Memo for isInitialized: -1 means not yet computed and 1 means true; these are the only two
     * values this class assigns.
     */
    private byte memoizedIsInitialized;
    /**
     * Shared empty instance returned by getDefaultInstance; toBuilder and mergeRequest compare
     * against it by identity.
     */
    private static final AlbumIdRequest DEFAULT_INSTANCE = new AlbumIdRequest();
    /**
     * Returned by getParserForType and used by Builder.mergeFrom; each parse runs the stream
     * constructor on a fresh object.
     */
    private static final Parser<AlbumIdRequest> PARSER = new AbstractParser<AlbumIdRequest>() {
        @Override
        public AlbumIdRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new AlbumIdRequest(input, extensionRegistry);
        }
    };

    private AlbumIdRequest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
    }

    private AlbumIdRequest() {
        this.memoizedIsInitialized = (byte) -1;
        // The empty string is the unset value, and writeTo omits the field when it is empty.
        this.albumId_ = "";
    }

    @Override
    protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new AlbumIdRequest();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Decodes a message from the stream. When field 1 repeats, the last value is kept. Any other
     * field is saved in unknownFields so that writeTo writes it back out.
     */
    private AlbumIdRequest(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry before any bytes are consumed.
        Objects.requireNonNull(extensionRegistryLite);
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Reads tagged fields until the end of input; unrecognised tags are kept as unknown fields.
        while (!done) {
            try {
                try {
                    int readTag = codedInputStream.readTag();
                    // A tag of 0 means the input has ended, so the loop stops.
                    if (readTag != 0) {
                        // Tag 10 is field number 1 with wire type 2 (length-delimited): (1 << 3) |
                        // 2 = 10.
                        if (readTag == 10) {
                            // Invalid UTF-8 makes this throw InvalidProtocolBufferException rather
                            // than store mangled text.
                            this.albumId_ = codedInputStream.readStringRequireUtf8();
                            continue;
                        }
                        // parseUnknownField returns false for an end-group tag, which also ends
                        // this message.
                        if (parseUnknownField(codedInputStream, unknownFieldsBuilder, extensionRegistryLite, readTag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (InvalidProtocolBufferException e) {
                    // Attaching this partly filled object lets Builder.mergeFrom keep the fields
                    // that were read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable e) {
                // Unknown fields are sealed even on failure, so the unfinished message handed out
                // with the exception has a usable field set.
                this.unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
                throw e;
            }
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AlbumHolderProto.ALBUM_ID_REQUEST_DESCRIPTOR;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AlbumHolderProto.ALBUM_ID_REQUEST_FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(AlbumIdRequest.class, Builder.class);
    }

    /**
     * Mutable holder for the identifier. buildPartial copies albumId_ into a new message, and
     * mergeRequest or mergeFrom fill the builder from messages or streams.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageOrBuilder {
        /**
         * Like the message field, this holds a String or a ByteString, and buildPartial passes on
         * whichever form it holds without converting it.
         */
        private Object albumId_;

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of the same type takes the direct field merge; any other message falls
            // back to the reflective merge in the base class.
            if (other instanceof AlbumIdRequest) {
                return mergeRequest((AlbumIdRequest) other);
            }
            super.mergeFrom(other);
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AlbumHolderProto.ALBUM_ID_REQUEST_FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(AlbumIdRequest.class, Builder.class);
        }

        private Builder() {
            this.albumId_ = "";
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.albumId_ = "";
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean unused = AlbumIdRequest.alwaysUseFieldBuilders;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.albumId_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AlbumHolderProto.ALBUM_ID_REQUEST_DESCRIPTOR;
        }

        @Override
        public AlbumIdRequest getDefaultInstanceForType() {
            return AlbumIdRequest.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public AlbumIdRequest build() {
            AlbumIdRequest result = buildPartial();
            // isInitialized in this class only ever yields true, so build returns the buildPartial
            // result.
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException((Message) result);
        }

        @Override
        public AlbumIdRequest buildPartial() {
            AlbumIdRequest albumIdRequest = new AlbumIdRequest(this);
            albumIdRequest.albumId_ = this.albumId_;
            onBuilt();
            return albumIdRequest;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder mergeRequest(AlbumIdRequest albumIdRequest) {
            // The shared default carries nothing to merge, so it is skipped by identity.
            if (albumIdRequest == AlbumIdRequest.getDefaultInstance()) {
                return this;
            }
            // An empty identifier counts as unset and leaves the builder's value alone. For
            // example, merging "a" and then "" keeps "a", while merging "a" and then "b" gives
            // "b".
            if (!albumIdRequest.getAlbumId().isEmpty()) {
                this.albumId_ = albumIdRequest.albumId_;
                onChanged();
            }
            mergeUnknownFields(albumIdRequest.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            AlbumIdRequest unfinished = null;
            AlbumIdRequest parsed;
            try {
                try {
                    parsed = (AlbumIdRequest) AlbumIdRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The partial message built before the error is merged in below, and then the
                    // exception is rethrown.
                    unfinished = (AlbumIdRequest) e.getUnfinishedMessage();
                    // unwrapIOException rethrows the underlying IOException when the parse error
                    // came from a read failure.
                    throw e.unwrapIOException();
                }
            } catch (Throwable e) {
                // Keep whatever was read before the failure.
                if (unfinished != null) {
                    mergeRequest(unfinished);
                }
                throw e;
            }
            if (parsed != null) {
                mergeRequest(parsed);
            }
            return this;
        }
    }

    @Override
    public AlbumIdRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Converts stored bytes to a String once and keeps the String, so repeat calls return the same
     * object.
     */
    public String getAlbumId() {
        Object obj = this.albumId_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String value = ((ByteString) obj).toStringUtf8();
        this.albumId_ = value;
        return value;
    }

    /**
     * Encodes a stored String to UTF-8 once and keeps the bytes. writeTo and getSerializedSize
     * call this method, so after serialising, the field holds the ByteString form.
     */
    public ByteString getAlbumIdBytes() {
        Object obj = this.albumId_;
        if (obj instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String) obj);
            this.albumId_ = bytes;
            return bytes;
        }
        return (ByteString) obj;
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        // No field is required, so the first call records true.
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // A field equal to its default, here the empty string, is left off the wire.
        if (!getAlbumIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(codedOutputStream, 1, this.albumId_);
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the content does not change after construction, so the first
        // result is reused.
        int memoized = this.memoizedSize;
        if (memoized != -1) {
            return memoized;
        }
        // For the id "abc" this is 1 tag byte + 1 length byte + 3 data bytes = 5.
        int size = !getAlbumIdBytes().isEmpty() ? GeneratedMessageV3.computeStringSize(1, this.albumId_) : 0;
        int serializedSize = size + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AlbumIdRequest)) {
            // Any object that is not an AlbumIdRequest goes to the base class comparison.
            return super.equals(obj);
        }
        AlbumIdRequest albumIdRequest = (AlbumIdRequest) obj;
        // The identifiers are compared as decoded text, so one side holding bytes and the other a
        // String still match.
        return getAlbumId().equals(albumIdRequest.getAlbumId()) && this.unknownFields.equals(albumIdRequest.unknownFields);
    }

    @Override
    public int hashCode() {
        // 0 means the hash has not been computed yet.
        int memoized = this.memoizedHashCode;
        if (memoized != 0) {
            return memoized;
        }
        // Mixes the descriptor hash, field number 1 and the identifier's hash with fixed
        // multipliers, then folds in the unknown fields.
        int hashCode = ((((((getDescriptor().hashCode() + 779) * 37) + 1) * 53) + getAlbumId().hashCode()) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance gets a blank builder; any other instance is copied in through
        // mergeRequest.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeRequest(this);
    }

    public static AlbumIdRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<AlbumIdRequest> getParserForType() {
        return PARSER;
    }
}
