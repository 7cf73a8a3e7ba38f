/*
 * Holds one feed item, with its author, location, counters, images, topics and related users, and
 * lets it travel between Android components as a Parcel. Gson's SerializedName annotations map
 * numeric JSON keys such as "240" onto Java fields. Each class writes its fields in a fixed
 * sequence in writeToParcel and reads them back in the same sequence in its protected Parcel
 * constructor, which its CREATOR calls. A field added to any class must go at the same position in
 * both methods, or every later field is read from the wrong bytes.
 */
package com.android.pwel.pwel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level parcelable item whose fields are public and set directly, with no getters or
 * validation, so any field may be null or zero when the source omits it.
 */
public class ResultsBean implements Parcelable {
    public String id;
    public int seq;
    public String content;
    public CreatorBean creator;
    public int status;
    public boolean liked;
    public String share_link;
    public String title;
    public int type;
    public int is_top;
    public String parent_feed_id;
    public String create_time;
    public LocationBean location;
    public StatsBean stats;
    public boolean has_collected;
    public String source;
    public boolean is_recommended;
    public int tag;
    public String topic_tag;
    public String readable_create_time;
    public boolean is_topic_top;
    public String custom;
    public int media_type;
    /**
     * The reading constructor always assigns fresh ArrayList instances to these three fields
     * before filling them, so a bean rebuilt from a Parcel never has them null.
     */
    public List<ImageUrlsBean> image_urls;
    public List<TopicsBean> topics;
    public List<RelatedUsersBean> related_users;

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence here is the wire format: the Parcel constructor must read the same
        // types in exactly this sequence, for example id string, then seq int, then content
        // string.
        dest.writeString(this.id);
        dest.writeInt(this.seq);
        dest.writeString(this.content);
        // writeParcelable records the object's class along with its contents, so the reading side
        // needs a class loader that can find CreatorBean.
        dest.writeParcelable(this.creator, flags);
        dest.writeInt(this.status);
        // A Parcel has no boolean writer used here, so true becomes byte 1 and false byte 0; the
        // constructor treats any nonzero byte as true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeString(this.share_link);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeInt(this.is_top);
        dest.writeString(this.parent_feed_id);
        dest.writeString(this.create_time);
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.stats, flags);
        dest.writeByte(this.has_collected ? (byte) 1 : (byte) 0);
        dest.writeString(this.source);
        dest.writeByte(this.is_recommended ? (byte) 1 : (byte) 0);
        dest.writeInt(this.tag);
        dest.writeString(this.topic_tag);
        dest.writeString(this.readable_create_time);
        dest.writeByte(this.is_topic_top ? (byte) 1 : (byte) 0);
        dest.writeString(this.custom);
        dest.writeInt(this.media_type);
        // writeList tags each element with its type; ImageUrlsBean, TopicsBean and
        // RelatedUsersBean elements are Parcelable, so each is written through its own
        // writeToParcel.
        dest.writeList(this.image_urls);
        dest.writeList(this.topics);
        dest.writeList(this.related_users);
    }

    public ResultsBean() {
    }

    /**
     * Rebuilds an item from a Parcel positioned at data produced by writeToParcel; it is only
     * reached through CREATOR and relies on the reads matching the writes one for one.
     */
    protected ResultsBean(Parcel in) {
        this.id = in.readString();
        this.seq = in.readInt();
        this.content = in.readString();
        // The nested class's loader is passed so the Parcel can resolve the class name written by
        // writeParcelable.
        this.creator = in.readParcelable(CreatorBean.class.getClassLoader());
        this.status = in.readInt();
        this.liked = in.readByte() != 0;
        this.share_link = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.is_top = in.readInt();
        this.parent_feed_id = in.readString();
        this.create_time = in.readString();
        this.location = in.readParcelable(LocationBean.class.getClassLoader());
        this.stats = in.readParcelable(StatsBean.class.getClassLoader());
        this.has_collected = in.readByte() != 0;
        this.source = in.readString();
        this.is_recommended = in.readByte() != 0;
        this.tag = in.readInt();
        this.topic_tag = in.readString();
        this.readable_create_time = in.readString();
        this.is_topic_top = in.readByte() != 0;
        this.custom = in.readString();
        this.media_type = in.readInt();
        // readList appends into the list it is given, so a new empty ArrayList must be created
        // first; reading into a null field would fail.
        this.image_urls = new ArrayList<ImageUrlsBean>();
        in.readList(this.image_urls, ImageUrlsBean.class.getClassLoader());
        this.topics = new ArrayList<TopicsBean>();
        in.readList(this.topics, TopicsBean.class.getClassLoader());
        this.related_users = new ArrayList<RelatedUsersBean>();
        in.readList(this.related_users, RelatedUsersBean.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR when unmarshalling, so the field name
     * and its static final form must stay as they are.
     */
    public static final Creator<ResultsBean> CREATOR = new Creator<ResultsBean>() {
        @Override
        public ResultsBean createFromParcel(Parcel source) {
            return new ResultsBean(source);
        }

        @Override
        public ResultsBean[] newArray(int size) {
            // Supplies typed arrays when a Parcel holds an array of these items; the slots are
            // left null.
            return new ResultsBean[size];
        }
    };

    /**
     * Author of the item; its icon URLs are nested one level deeper as an IconUrlBean.
     */
    public static class CreatorBean implements Parcelable {
        public IconUrlBean icon_url;
        public String id;
        public String source_uid;
        public String name;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Icon object first, then three strings; the constructor below mirrors this sequence.
            dest.writeParcelable(this.icon_url, flags);
            dest.writeString(this.id);
            dest.writeString(this.source_uid);
            dest.writeString(this.name);
        }

        public CreatorBean() {
        }

        protected CreatorBean(Parcel in) {
            this.icon_url = in.readParcelable(IconUrlBean.class.getClassLoader());
            this.id = in.readString();
            this.source_uid = in.readString();
            this.name = in.readString();
        }

        public static final Creator<CreatorBean> CREATOR = new Creator<CreatorBean>() {
            @Override
            public CreatorBean createFromParcel(Parcel source) {
                return new CreatorBean(source);
            }

            @Override
            public CreatorBean[] newArray(int size) {
                return new CreatorBean[size];
            }
        };

        /**
         * Icon URLs at different sizes plus the original and a format string.
         */
        public static class IconUrlBean implements Parcelable {
            /**
             * A Java identifier cannot start with a digit, so the JSON key "240" is bound to
             * value240 through this annotation.
             */
            @SerializedName("240")
            public String value240;
            @SerializedName("640")
            public String value640;
            public String origin;
            public String format;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Four strings in a fixed sequence: value240, value640, origin, format.
                dest.writeString(this.value240);
                dest.writeString(this.value640);
                dest.writeString(this.origin);
                dest.writeString(this.format);
            }

            public IconUrlBean() {
            }

            protected IconUrlBean(Parcel in) {
                this.value240 = in.readString();
                this.value640 = in.readString();
                this.origin = in.readString();
                this.format = in.readString();
            }

            public static final Creator<IconUrlBean> CREATOR = new Creator<IconUrlBean>() {
                @Override
                public IconUrlBean createFromParcel(Parcel source) {
                    return new IconUrlBean(source);
                }

                @Override
                public IconUrlBean[] newArray(int size) {
                    return new IconUrlBean[size];
                }
            };
        }
    }

    /**
     * Place attached to the item: a name and a list of integer coordinates.
     */
    public static class LocationBean implements Parcelable {
        public String name;
        public List<Integer> geo_point;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            // Each Integer goes through writeList as a tagged primitive value, so no Parcelable
            // code is involved.
            dest.writeList(this.geo_point);
        }

        public LocationBean() {
        }

        protected LocationBean(Parcel in) {
            this.name = in.readString();
            this.geo_point = new ArrayList<Integer>();
            // Integer is loaded by the bootstrap loader, so Integer.class.getClassLoader() returns
            // null and the Parcel falls back to its default loader, which is enough for boxed
            // integers.
            in.readList(this.geo_point, Integer.class.getClassLoader());
        }

        public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
            @Override
            public LocationBean createFromParcel(Parcel source) {
                return new LocationBean(source);
            }

            @Override
            public LocationBean[] newArray(int size) {
                return new LocationBean[size];
            }
        };
    }

    /**
     * Three counters for the item, written and read as plain ints in the sequence liked, forwards,
     * comments.
     */
    public static class StatsBean implements Parcelable {
        public int liked;
        public int forwards;
        public int comments;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Swapping any two of these writes without changing the constructor would silently
            // exchange the counter values, because all three share the same int type.
            dest.writeInt(this.liked);
            dest.writeInt(this.forwards);
            dest.writeInt(this.comments);
        }

        public StatsBean() {
        }

        protected StatsBean(Parcel in) {
            this.liked = in.readInt();
            this.forwards = in.readInt();
            this.comments = in.readInt();
        }

        public static final Creator<StatsBean> CREATOR = new Creator<StatsBean>() {
            @Override
            public StatsBean createFromParcel(Parcel source) {
                return new StatsBean(source);
            }

            @Override
            public StatsBean[] newArray(int size) {
                return new StatsBean[size];
            }
        };
    }

    /**
     * One attached image, with URLs under JSON keys "360", "750" and "900" plus origin and phone
     * strings.
     */
    public static class ImageUrlsBean implements Parcelable {
        /**
         * The numeric JSON keys are bound to value360, value750 and value900 through these
         * annotations.
         */
        @SerializedName("360")
        public String value360;
        @SerializedName("750")
        public String value750;
        @SerializedName("900")
        public String value900;
        public String origin;
        public String phone;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Five strings in the sequence value360, value750, value900, origin, phone; the
            // constructor reads the same five in the same sequence.
            dest.writeString(this.value360);
            dest.writeString(this.value750);
            dest.writeString(this.value900);
            dest.writeString(this.origin);
            dest.writeString(this.phone);
        }

        public ImageUrlsBean() {
        }

        protected ImageUrlsBean(Parcel in) {
            this.value360 = in.readString();
            this.value750 = in.readString();
            this.value900 = in.readString();
            this.origin = in.readString();
            this.phone = in.readString();
        }

        public static final Creator<ImageUrlsBean> CREATOR = new Creator<ImageUrlsBean>() {
            @Override
            public ImageUrlsBean createFromParcel(Parcel source) {
                return new ImageUrlsBean(source);
            }

            @Override
            public ImageUrlsBean[] newArray(int size) {
                return new ImageUrlsBean[size];
            }
        };
    }

    /**
     * Topic reference with an id and a name, written and read as two strings.
     */
    public static class TopicsBean implements Parcelable {
        public String id;
        public String name;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same two-string layout as RelatedUsersBean; the separate class and CREATOR make
            // readList rebuild the right element type.
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        public TopicsBean() {
        }

        protected TopicsBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        public static final Creator<TopicsBean> CREATOR = new Creator<TopicsBean>() {
            @Override
            public TopicsBean createFromParcel(Parcel source) {
                return new TopicsBean(source);
            }

            @Override
            public TopicsBean[] newArray(int size) {
                return new TopicsBean[size];
            }
        };
    }

    /**
     * Related user reference with an id and a name, using the same two-string layout as
     * TopicsBean.
     */
    public static class RelatedUsersBean implements Parcelable {
        public String id;
        public String name;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        public RelatedUsersBean() {
        }

        /**
         * Reads id then name, matching writeToParcel above; the two strings are indistinguishable
         * on the wire, so their sequence alone decides which field gets which value.
         */
        protected RelatedUsersBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        public static final Creator<RelatedUsersBean> CREATOR = new Creator<RelatedUsersBean>() {
            @Override
            public RelatedUsersBean createFromParcel(Parcel source) {
                return new RelatedUsersBean(source);
            }

            @Override
            public RelatedUsersBean[] newArray(int size) {
                return new RelatedUsersBean[size];
            }
        };
    }
}
