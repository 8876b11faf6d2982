/*
 * Holds an immutable protocol buffer message with two repeated fields, dates as field 1 and
 * content categories as field 2, plus any unrecognised fields read from the wire. Bytes come in
 * through PARSER, which calls the stream constructor to fill both lists and then freeze them;
 * writeTo and getSerializedSize emit and size the same fields in field-number order, followed by
 * the unknown fields. New instances come from the nested Builder, which keeps each list either as
 * a plain list guarded by a bit in bitField0_ or inside a RepeatedFieldBuilderV3, and buildPartial
 * hands that list to the message. Messages and builders share lists copy-on-write: a builder
 * copies a shared list before its first change to it.
 */
package com.google.photos.library.v1.request;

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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.photos.types.proto.ContentCategory;
import com.google.type.Date;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class DateCategoryFilter extends GeneratedMessageV3 implements MessageOrBuilder {
    /**
     * Repeated field 2. After construction it is either the shared empty list or an unmodifiable
     * list, and this class does not mutate it again.
     */
    private List<ContentCategory> categories;
    private List<Date> dates;
    /**
     * Cache for isInitialized: -1 means not yet checked, 1 known initialized, 0 known not.
     */
    private byte memoizedIsInitialized;
    /**
     * Empty message returned by getDefaultInstance; toBuilder and mergeFilter compare against it
     * by identity to skip work.
     */
    private static final DateCategoryFilter DEFAULT_INSTANCE = new DateCategoryFilter();
    /**
     * parser(), getParserForType and Builder.mergeFrom all use this single parser, which delegates
     * straight to the stream constructor.
     */
    private static final Parser<DateCategoryFilter> PARSER = new AbstractParser<DateCategoryFilter>() {

        @Override // com.google.protobuf.Parser
        public DateCategoryFilter parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new DateCategoryFilter(input, extensionRegistry);
        }
    };

    /**
     * Used by buildPartial, which assigns both lists right after this returns, so the object is
     * not usable until then.
     */
    private DateCategoryFilter(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
    }

    /**
     * Both the default instance and the stream constructor start here, so any list that never
     * receives an element stays the shared empty list.
     */
    private DateCategoryFilter() {
        this.memoizedIsInitialized = (byte) -1;
        this.dates = Collections.emptyList();
        this.categories = Collections.emptyList();
    }

    /**
     * Reads tags until end of input or an end-group tag, appending each submessage to the list for
     * its field.
     */
    private DateCategoryFilter(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        Objects.requireNonNull(extensionRegistry);
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Bit 1 means dates has been replaced by a private ArrayList and bit 2 the same for
        // categories; the freeze steps read these bits to know which lists to wrap.
        int mutable_bitField0_ = 0;
        while (!done) {
            try {
                try {
                    // A tag is the field number shifted left by three, OR the wire type, so 10 is
                    // field 1 and 18 is field 2, both length-delimited; 0 means the input is
                    // exhausted.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        // For tags 10, 10, 18, the first 10 creates the dates list and sets bit 1,
                        // the second only appends, and 18 creates the categories list.
                        if ((mutable_bitField0_ & 1) == 0) {
                            this.dates = new ArrayList<>();
                            mutable_bitField0_ |= 1;
                        }
                        this.dates.add(input.readMessage(Date.parser(), extensionRegistry));
                    } else if (tag == 18) {
                        if ((mutable_bitField0_ & 2) == 0) {
                            this.categories = new ArrayList<>();
                            mutable_bitField0_ |= 2;
                        }
                        this.categories.add(input.readMessage(ContentCategory.parser(), extensionRegistry));
                    } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaching the partly filled message lets callers keep what was read before
                    // the error; Builder.mergeFrom relies on this.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                if ((mutable_bitField0_ & 1) != 0) {
                    this.dates = Collections.unmodifiableList(this.dates);
                }
                if ((mutable_bitField0_ & 2) != 0) {
                    this.categories = Collections.unmodifiableList(this.categories);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // The same freeze runs on normal completion.
        if ((mutable_bitField0_ & 1) != 0) {
            this.dates = Collections.unmodifiableList(this.dates);
        }
        if ((mutable_bitField0_ & 2) != 0) {
            this.categories = Collections.unmodifiableList(this.categories);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AlbumHolderProto.descriptor;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AlbumHolderProto.fieldAccessorTable.ensureFieldAccessorsInitialized(DateCategoryFilter.class, Builder.class);
    }

    public List<Date> getDatesList() {
        return this.dates;
    }

    public int getDatesCount() {
        return this.dates.size();
    }

    public List<ContentCategory> getCategoriesList() {
        return this.categories;
    }

    public int getCategoriesCount() {
        return this.categories.size();
    }

    /**
     * No field is checked here, so the first call records 1 and every call returns true.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Each element is written as a length-delimited submessage under its field number, dates
     * before categories, then the retained unknown fields, so bytes this class did not recognise
     * survive a parse and re-write.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public void writeTo(CodedOutputStream output) throws IOException {
        for (int i = 0; i < this.dates.size(); i++) {
            output.writeMessage(1, this.dates.get(i));
        }
        for (int i2 = 0; i2 < this.categories.size(); i2++) {
            output.writeMessage(2, this.categories.get(i2));
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * -1 means not yet computed, and the result is cached because the message does not change. For
     * example, one date whose body encodes to 5 bytes adds 1 tag byte, 1 length byte and 5, giving
     * 7.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        for (int i = 0; i < this.dates.size(); i++) {
            size2 += CodedOutputStream.computeMessageSize(1, this.dates.get(i));
        }
        for (int i2 = 0; i2 < this.categories.size(); i2++) {
            size2 += CodedOutputStream.computeMessageSize(2, this.categories.get(i2));
        }
        int size3 = size2 + this.unknownFields.getSerializedSize();
        this.memoizedSize = size3;
        return size3;
    }

    /**
     * Compares both lists element by element and the unknown fields; objects of any other type go
     * to the superclass comparison.
     */
    @Override // com.google.protobuf.AbstractMessage
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DateCategoryFilter)) {
            return super.equals(obj);
        }
        DateCategoryFilter other = (DateCategoryFilter) obj;
        if (!getDatesList().equals(other.getDatesList()) || !getCategoriesList().equals(other.getCategoriesList()) || !this.unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    /**
     * 0 means not yet computed. A field contributes only when it is non-empty, and its field
     * number is mixed in so that equal contents in different fields hash differently.
     */
    @Override // com.google.protobuf.AbstractMessage
    public int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        int hash = getDescriptor().hashCode() + 779;
        if (getDatesCount() > 0) {
            hash = (((hash * 37) + 1) * 53) + getDatesList().hashCode();
        }
        if (getCategoriesCount() > 0) {
            hash = (((hash * 37) + 2) * 53) + getCategoriesList().hashCode();
        }
        int hash2 = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash2;
        return hash2;
    }

    public static DateCategoryFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public DateCategoryFilter getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<DateCategoryFilter> parser() {
        return PARSER;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Parser<DateCategoryFilter> getParserForType() {
        return PARSER;
    }

    /**
     * The default instance yields a fresh empty builder without merging; any other message is
     * copied through mergeFilter, which shares its lists until the builder changes them.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFilter(this);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(DateCategoryFilter prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFilter(prototype);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new DateCategoryFilter();
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * For each field, only one of the plain list or its RepeatedFieldBuilderV3 is in use: once the
     * field builder exists, the plain list is null.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageOrBuilder {
        /**
         * Bit 1 means dates_ is a private ArrayList owned by this builder, and bit 2 the same for
         * categories_; when a bit is clear, the list may be shared or unmodifiable and must be
         * copied before any change.
         */
        private int bitField0_;
        private RepeatedFieldBuilderV3<ContentCategory, ContentCategory.Builder, ?> categoriesBuilder_;
        private List<ContentCategory> categories_;
        private RepeatedFieldBuilderV3<Date, Date.Builder, ?> datesBuilder_;
        private List<Date> dates_;

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AlbumHolderProto.fieldAccessorTable.ensureFieldAccessorsInitialized(DateCategoryFilter.class, Builder.class);
        }

        private Builder() {
            this.dates_ = Collections.emptyList();
            this.categories_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dates_ = Collections.emptyList();
            this.categories_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        /**
         * When the alwaysUseFieldBuilders flag is set, both fields start in field-builder mode.
         */
        private void maybeForceBuilderInitialization() {
            if (DateCategoryFilter.alwaysUseFieldBuilders) {
                getDatesFieldBuilder();
                getCategoriesFieldBuilder();
            }
        }

        /**
         * In list mode each field is reset to the shared empty list and loses its ownership bit;
         * in field-builder mode the field builder empties itself.
         */
        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder clear() {
            super.clear();
            RepeatedFieldBuilderV3<Date, Date.Builder, ?> repeatedFieldBuilderV3 = this.datesBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                this.dates_ = Collections.emptyList();
                // -2 has every bit set except bit 1, so this clears only the dates ownership bit;
                // -3 does the same for bit 2.
                this.bitField0_ &= -2;
            } else {
                repeatedFieldBuilderV3.clear();
            }
            RepeatedFieldBuilderV3<ContentCategory, ContentCategory.Builder, ?> repeatedFieldBuilderV32 = this.categoriesBuilder_;
            if (repeatedFieldBuilderV32 == null) {
                this.categories_ = Collections.emptyList();
                this.bitField0_ &= -3;
            } else {
                repeatedFieldBuilderV32.clear();
            }
            return this;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Descriptors.Descriptor getDescriptorForType() {
            return AlbumHolderProto.descriptor;
        }

        @Override
        public DateCategoryFilter getDefaultInstanceForType() {
            return DateCategoryFilter.getDefaultInstance();
        }

        /**
         * Builder isInitialized is always true, so the exception path here is not reached by this
         * class's own fields.
         */
        @Override
        public DateCategoryFilter build() {
            DateCategoryFilter result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException((Message) result);
        }

        @Override
        public DateCategoryFilter buildPartial() {
            // In list mode an owned list is wrapped as unmodifiable and its bit is cleared, so the
            // message and the builder share it. Adding two categories, building, then adding a
            // third makes the third add copy the two into a new ArrayList first, and the built
            // message still sees two.
            DateCategoryFilter result = new DateCategoryFilter(this);
            int from_bitField0_ = this.bitField0_;
            RepeatedFieldBuilderV3<Date, Date.Builder, ?> repeatedFieldBuilderV3 = this.datesBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                if ((from_bitField0_ & 1) != 0) {
                    this.dates_ = Collections.unmodifiableList(this.dates_);
                    this.bitField0_ &= -2;
                }
                result.dates = this.dates_;
            } else {
                result.dates = repeatedFieldBuilderV3.build();
            }
            RepeatedFieldBuilderV3<ContentCategory, ContentCategory.Builder, ?> repeatedFieldBuilderV32 = this.categoriesBuilder_;
            if (repeatedFieldBuilderV32 == null) {
                if ((this.bitField0_ & 2) != 0) {
                    this.categories_ = Collections.unmodifiableList(this.categories_);
                    this.bitField0_ &= -3;
                }
                result.categories = this.categories_;
            } else {
                result.categories = repeatedFieldBuilderV32.build();
            }
            onBuilt();
            return result;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override // com.google.protobuf.AbstractMessage.Builder
        public Builder mergeFrom(Message other) {
            if (other instanceof DateCategoryFilter) {
                return mergeFilter((DateCategoryFilter) other);
            }
            super.mergeFrom(other);
            return this;
        }

        @Override // com.google.protobuf.AbstractMessage.Builder
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            DateCategoryFilter parsedMessage = null;
            try {
                parsedMessage = (DateCategoryFilter) DateCategoryFilter.PARSER.parsePartialFrom(input, extensionRegistry);
                return this;
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (DateCategoryFilter) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFilter(parsedMessage);
                }
            }
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * Copies only when the list is not already owned, so calls after the first cost nothing
         * until buildPartial or mergeFilter clears the bit again.
         */
        private void ensureDatesIsMutable() {
            if ((this.bitField0_ & 1) == 0) {
                this.dates_ = new ArrayList<>(this.dates_);
                this.bitField0_ |= 1;
            }
        }

        /**
         * Hands the current list and its ownership flag to the field builder, then nulls dates_ so
         * that later access goes through datesBuilder_.
         */
        private RepeatedFieldBuilderV3<Date, Date.Builder, ?> getDatesFieldBuilder() {
            if (this.datesBuilder_ == null) {
                this.datesBuilder_ = new RepeatedFieldBuilderV3<>(this.dates_, (this.bitField0_ & 1) != 0, getParentForChildren(), isClean());
                this.dates_ = null;
            }
            return this.datesBuilder_;
        }

        private void ensureCategoriesIsMutable() {
            if ((this.bitField0_ & 2) == 0) {
                this.categories_ = new ArrayList<>(this.categories_);
                this.bitField0_ |= 2;
            }
        }

        private RepeatedFieldBuilderV3<ContentCategory, ContentCategory.Builder, ?> getCategoriesFieldBuilder() {
            if (this.categoriesBuilder_ == null) {
                this.categoriesBuilder_ = new RepeatedFieldBuilderV3<>(this.categories_, (this.bitField0_ & 2) != 0, getParentForChildren(), isClean());
                this.categories_ = null;
            }
            return this.categoriesBuilder_;
        }

        /**
         * In list mode a null value is rejected before the list is touched, and the owned copy is
         * made before the append; in field-builder mode the value is passed to addMessage.
         */
        public Builder addCategories(ContentCategory value) {
            RepeatedFieldBuilderV3<ContentCategory, ContentCategory.Builder, ?> repeatedFieldBuilderV3 = this.categoriesBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                Objects.requireNonNull(value);
                ensureCategoriesIsMutable();
                this.categories_.add(value);
                onChanged();
            } else {
                repeatedFieldBuilderV3.addMessage(value);
            }
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Appends the other message's dates, then its categories, then its unknown fields; the
         * default instance is skipped by identity because it adds nothing. When this builder's
         * list is empty, the other list is adopted without copying and the ownership bit is
         * cleared, so a later change copies it. Otherwise this builder's list is made owned and
         * the other list is appended: [a] merged with [b, c] gives [a, b, c].
         */
        public Builder mergeFilter(DateCategoryFilter other) {
            if (other == DateCategoryFilter.getDefaultInstance()) {
                return this;
            }
            if (this.datesBuilder_ == null) {
                if (!other.dates.isEmpty()) {
                    if (this.dates_.isEmpty()) {
                        this.dates_ = other.dates;
                        this.bitField0_ &= -2;
                    } else {
                        ensureDatesIsMutable();
                        this.dates_.addAll(other.dates);
                    }
                    onChanged();
                }
            } else if (!other.dates.isEmpty()) {
                // An empty field builder is disposed and replaced by the adopted list; a new field
                // builder is created only when alwaysUseFieldBuilders is set, otherwise the field
                // returns to list mode.
                if (this.datesBuilder_.isEmpty()) {
                    this.datesBuilder_.dispose();
                    this.datesBuilder_ = null;
                    this.dates_ = other.dates;
                    this.bitField0_ &= -2;
                    this.datesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getDatesFieldBuilder() : null;
                } else {
                    this.datesBuilder_.addAllMessages(other.dates);
                }
            }
            if (this.categoriesBuilder_ == null) {
                if (!other.categories.isEmpty()) {
                    if (this.categories_.isEmpty()) {
                        this.categories_ = other.categories;
                        this.bitField0_ &= -3;
                    } else {
                        ensureCategoriesIsMutable();
                        this.categories_.addAll(other.categories);
                    }
                    onChanged();
                }
            } else if (!other.categories.isEmpty()) {
                if (this.categoriesBuilder_.isEmpty()) {
                    this.categoriesBuilder_.dispose();
                    this.categoriesBuilder_ = null;
                    this.categories_ = other.categories;
                    this.bitField0_ &= -3;
                    this.categoriesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getCategoriesFieldBuilder() : null;
                } else {
                    this.categoriesBuilder_.addAllMessages(other.categories);
                }
            }
            // onChanged runs here even if both lists were empty, because the unknown fields may
            // still have changed.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }
    }
}
