/*
 * Carries an album together with a field mask as one protocol buffer message, with each field
 * optional and its presence tracked by null. PARSER decodes through the stream constructor, which
 * merges a repeated occurrence of either field into the one already read. writeTo and
 * getSerializedSize emit only the fields that are present. The Builder keeps each field either as
 * a plain value or in a SingleFieldBuilderV3, and buildPartial, clear and the merge methods check
 * which of the two is in use before touching the value. toBuilder and mergeRequest copy a message
 * back into a builder by merging it field by field.
 */
package com.google.photos.library.v1.request;

import com.google.photos.types.proto.Album;
import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.FieldMask;
import com.google.protobuf.FieldMaskOrBuilder;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.Objects;

public final class UpdateAlbumRequest extends GeneratedMessageV3 implements MessageOrBuilder {
    /**
     * Null means absent; in that case getAlbum returns Album's default instance and hasAlbum
     * returns false.
     */
    private Album album_;
    private byte memoizedIsInitialized;
    /**
     * Follows the same presence rule as album_, and getUpdateMask returns FieldMask's default
     * instance when it is absent.
     */
    private FieldMask updateMask_;
    /**
     * Shared empty instance; toBuilder and mergeRequest compare against it by identity.
     */
    private static final UpdateAlbumRequest DEFAULT_INSTANCE = new UpdateAlbumRequest();
    /**
     * Returned by getParserForType and used by Builder.mergeFrom; each parse runs the stream
     * constructor on a fresh object.
     */
    private static final Parser<UpdateAlbumRequest> PARSER = new AbstractParser<UpdateAlbumRequest>() {
        @Override
        public UpdateAlbumRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new UpdateAlbumRequest(input, extensionRegistry);
        }
    };

    private UpdateAlbumRequest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
    }

    private UpdateAlbumRequest() {
        this.memoizedIsInitialized = (byte) -1;
    }

    @Override
    protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new UpdateAlbumRequest();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private UpdateAlbumRequest(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry before any bytes are read; the registry is passed on to the
        // nested message parsers and to unknown-field handling.
        Objects.requireNonNull(extensionRegistryLite);
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Reads tagged fields until the end of input; unrecognised tags are kept as unknown fields.
        while (!done) {
            try {
                try {
                    int readTag = codedInputStream.readTag();
                    // A tag of 0 means the input has ended.
                    if (readTag != 0) {
                        // Tag 10 is field 1, length-delimited: (1 << 3) | 2 = 10.
                        if (readTag == 10) {
                            // When an album has already been read, a builder of it is taken, so
                            // the new occurrence is merged into the earlier one instead of
                            // replacing it.
                            Album.Builder builder = this.album_ != null ? this.album_.toBuilder() : null;
                            Album album = (Album) codedInputStream.readMessage(Album.parser(), extensionRegistryLite);
                            this.album_ = album;
                            if (builder != null) {
                                builder.mergeFrom(album);
                                // The merged result overwrites the plain assignment made just
                                // above.
                                this.album_ = builder.buildPartial();
                            }
                            continue;
                        }
                        // Tag 18 is field 2, length-delimited: (2 << 3) | 2 = 18.
                        if (readTag == 18) {
                            FieldMask.Builder maskBuilder = this.updateMask_ != null ? this.updateMask_.toBuilder() : null;
                            FieldMask fieldMask = (FieldMask) codedInputStream.readMessage(FieldMask.parser(), extensionRegistryLite);
                            this.updateMask_ = fieldMask;
                            if (maskBuilder != null) {
                                // Merging FieldMask messages appends their paths, so a mask with
                                // path a followed by a mask with path b ends up with both a and b.
                                maskBuilder.mergeFrom(fieldMask);
                                this.updateMask_ = maskBuilder.buildPartial();
                            }
                            continue;
                        }
                        // Any other tag is stored in unknownFields; a false result means an
                        // end-group tag, which ends the message.
                        if (parseUnknownField(codedInputStream, unknownFieldsBuilder, extensionRegistryLite, readTag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled object travels with the exception so that
                    // Builder.mergeFrom can keep what was read.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable e) {
                // Unknown fields are sealed before rethrowing, so the unfinished message has a
                // complete field set.
                this.unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
                throw e;
            }
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AlbumHolderProto.UPDATE_ALBUM_REQUEST_DESCRIPTOR;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AlbumHolderProto.UPDATE_ALBUM_REQUEST_FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(UpdateAlbumRequest.class, Builder.class);
    }

    /**
     * Holds the two fields while a request is assembled. For each field, either the plain value or
     * the SingleFieldBuilderV3 is the one in force, chosen by whether the builder reference is
     * null.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageOrBuilder {
        /**
         * When non-null, this field builder holds the album and albumValue is not read.
         */
        private SingleFieldBuilderV3<Album, Album.Builder, ?> albumBuilder;
        private Album albumValue;
        /**
         * When non-null, this field builder holds the mask and updateMaskValue is not read.
         */
        private SingleFieldBuilderV3<FieldMask, FieldMask.Builder, FieldMaskOrBuilder> updateMaskBuilder;
        private FieldMask updateMaskValue;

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
            // A message of the same type takes the direct field merge; any other message goes
            // through the base class's reflective merge.
            if (other instanceof UpdateAlbumRequest) {
                return mergeRequest((UpdateAlbumRequest) other);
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
            return AlbumHolderProto.UPDATE_ALBUM_REQUEST_FIELD_ACCESSOR_TABLE.ensureFieldAccessorsInitialized(UpdateAlbumRequest.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean unused = UpdateAlbumRequest.alwaysUseFieldBuilders;
        }

        @Override
        public Builder clear() {
            super.clear();
            // Both branches drop the value, and a field builder, if there is one, is dropped too,
            // so later reads fall back to the null plain value and the field is absent.
            SingleFieldBuilderV3<Album, Album.Builder, ?> albumFieldBuilder = this.albumBuilder;
            if (albumFieldBuilder == null) {
                this.albumValue = null;
            } else {
                this.albumValue = null;
                this.albumBuilder = null;
            }
            SingleFieldBuilderV3<FieldMask, FieldMask.Builder, FieldMaskOrBuilder> maskFieldBuilder = this.updateMaskBuilder;
            if (maskFieldBuilder == null) {
                this.updateMaskValue = null;
            } else {
                this.updateMaskValue = null;
                this.updateMaskBuilder = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AlbumHolderProto.UPDATE_ALBUM_REQUEST_DESCRIPTOR;
        }

        @Override
        public UpdateAlbumRequest getDefaultInstanceForType() {
            return UpdateAlbumRequest.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public UpdateAlbumRequest build() {
            UpdateAlbumRequest result = buildPartial();
            // isInitialized in this class only ever yields true, so build returns the buildPartial
            // result.
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException((Message) result);
        }

        @Override
        public UpdateAlbumRequest buildPartial() {
            UpdateAlbumRequest updateAlbumRequest = new UpdateAlbumRequest(this);
            SingleFieldBuilderV3<Album, Album.Builder, ?> albumFieldBuilder = this.albumBuilder;
            // A live field builder takes precedence; otherwise the plain value, possibly null, is
            // copied, so absence carries over to the built message.
            if (albumFieldBuilder == null) {
                updateAlbumRequest.album_ = this.albumValue;
            } else {
                updateAlbumRequest.album_ = albumFieldBuilder.build();
            }
            SingleFieldBuilderV3<FieldMask, FieldMask.Builder, FieldMaskOrBuilder> maskFieldBuilder = this.updateMaskBuilder;
            if (maskFieldBuilder == null) {
                updateAlbumRequest.updateMask_ = this.updateMaskValue;
            } else {
                updateAlbumRequest.updateMask_ = maskFieldBuilder.build();
            }
            onBuilt();
            return updateAlbumRequest;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        /**
         * With no stored album the argument is taken as it is. With a stored album the two are
         * merged, so fields set in the argument overwrite the stored ones and repeated fields are
         * appended.
         */
        public Builder mergeAlbum(Album album) {
            SingleFieldBuilderV3<Album, Album.Builder, ?> albumFieldBuilder = this.albumBuilder;
            if (albumFieldBuilder == null) {
                Album current = this.albumValue;
                if (current != null) {
                    // The merge builds a new Album from a copy, leaving current unchanged.
                    this.albumValue = Album.newBuilder(current).mergeFrom(album).buildPartial();
                } else {
                    this.albumValue = album;
                }
                onChanged();
            } else {
                // With a field builder in use, the merge goes into it instead of the plain value.
                albumFieldBuilder.mergeFrom(album);
            }
            return this;
        }

        /**
         * Follows the same two-branch rule as mergeAlbum. Merging into an existing mask appends
         * the new paths, so a mask of [name] merged with [title] gives [name, title].
         */
        public Builder mergeUpdateMask(FieldMask fieldMask) {
            SingleFieldBuilderV3<FieldMask, FieldMask.Builder, FieldMaskOrBuilder> maskFieldBuilder = this.updateMaskBuilder;
            if (maskFieldBuilder == null) {
                FieldMask current = this.updateMaskValue;
                if (current != null) {
                    this.updateMaskValue = FieldMask.newBuilder(current).mergeFrom(fieldMask).buildPartial();
                } else {
                    this.updateMaskValue = fieldMask;
                }
                onChanged();
            } else {
                maskFieldBuilder.mergeFrom(fieldMask);
            }
            return this;
        }

        public Builder mergeRequest(UpdateAlbumRequest updateAlbumRequest) {
            // The shared default has nothing present, so it is skipped by identity.
            if (updateAlbumRequest == UpdateAlbumRequest.getDefaultInstance()) {
                return this;
            }
            // Only present fields are merged, so a request without an album leaves the builder's
            // album untouched.
            if (updateAlbumRequest.hasAlbum()) {
                mergeAlbum(updateAlbumRequest.getAlbum());
            }
            if (updateAlbumRequest.hasUpdateMask()) {
                mergeUpdateMask(updateAlbumRequest.getUpdateMask());
            }
            // The incoming unknown fields are added to those already held by the builder.
            mergeUnknownFields(updateAlbumRequest.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UpdateAlbumRequest unfinished = null;
            UpdateAlbumRequest parsed;
            try {
                try {
                    // A parse failure is caught below so the fields read before it can still be
                    // merged.
                    parsed = (UpdateAlbumRequest) UpdateAlbumRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The partial message built before the error is merged in below, and then the
                    // exception is rethrown.
                    unfinished = (UpdateAlbumRequest) e.getUnfinishedMessage();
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
    public UpdateAlbumRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Presence is tracked by null, so an album set to its own default instance still counts as
     * present.
     */
    public boolean hasAlbum() {
        return this.album_ != null;
    }

    public Album getAlbum() {
        Album album = this.album_;
        return album == null ? Album.getDefaultInstance() : album;
    }

    public boolean hasUpdateMask() {
        return this.updateMask_ != null;
    }

    public FieldMask getUpdateMask() {
        FieldMask fieldMask = this.updateMask_;
        return fieldMask == null ? FieldMask.getDefaultInstance() : fieldMask;
    }

    @Override
    public final boolean isInitialized() {
        // Memo: -1 means not yet computed and 1 means true; no field is required, so the first
        // call records true.
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Presence, not content, decides what is written: a present but empty album is still
        // written as a zero-length field 1.
        if (this.album_ != null) {
            codedOutputStream.writeMessage(1, getAlbum());
        }
        if (this.updateMask_ != null) {
            codedOutputStream.writeMessage(2, getUpdateMask());
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        int size;
        int memoized = this.memoizedSize;
        // -1 means not yet computed; the content does not change after construction, so the first
        // result is reused.
        if (memoized != -1) {
            return memoized;
        }
        if (this.album_ != null) {
            // computeMessageSize counts the tag, the length prefix and the bytes of the nested
            // message.
            size = 0 + CodedOutputStream.computeMessageSize(1, getAlbum());
        } else {
            size = 0;
        }
        if (this.updateMask_ != null) {
            size += CodedOutputStream.computeMessageSize(2, getUpdateMask());
        }
        int serializedSize = size + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdateAlbumRequest)) {
            // Any object that is not an UpdateAlbumRequest goes to the base class comparison.
            return super.equals(obj);
        }
        UpdateAlbumRequest updateAlbumRequest = (UpdateAlbumRequest) obj;
        // Presence must match first; fields absent on both sides compare equal without their
        // defaults being read.
        if (hasAlbum() != updateAlbumRequest.hasAlbum()) {
            return false;
        }
        if ((!hasAlbum() || getAlbum().equals(updateAlbumRequest.getAlbum())) && hasUpdateMask() == updateAlbumRequest.hasUpdateMask()) {
            return (!hasUpdateMask() || getUpdateMask().equals(updateAlbumRequest.getUpdateMask())) && this.unknownFields.equals(updateAlbumRequest.unknownFields);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0 means the hash has not been computed yet.
        int memoized = this.memoizedHashCode;
        if (memoized != 0) {
            return memoized;
        }
        // Each present field adds its field number and value hash, so an absent album and a
        // present default album give different hashes.
        int hashCode = getDescriptor().hashCode() + 779;
        if (hasAlbum()) {
            hashCode = (((hashCode * 37) + 1) * 53) + getAlbum().hashCode();
        }
        if (hasUpdateMask()) {
            hashCode = (((hashCode * 37) + 2) * 53) + getUpdateMask().hashCode();
        }
        // The unknown fields are folded in last with a final multiplier of 29.
        int result = (hashCode * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = result;
        return result;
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
        // mergeRequest, which keeps the presence of each field.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeRequest(this);
    }

    public static UpdateAlbumRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<UpdateAlbumRequest> getParserForType() {
        return PARSER;
    }
}
