/*
 * Holds a page of topics as a list of ResultBean, which implements Parcelable so a topic can be
 * put into an Intent or a Bundle. writeToParcel writes the seven fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. CREATOR is the static field Android looks
 * up to rebuild the objects. Adding or reordering a field means changing both methods in the same
 * way.
 */
package com.briretia.weichat.bean.publish;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * GETLIST's reply: one page of topics (专题).
 */
public class TopicBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() { return result; }
    public void setResult(List<ResultBean> result) { this.result = result; }

    /**
     * One topic; type "0" pictures, "1" video; status 0 unpublished, 1 published, 2 cancelled.
     */
    public static class ResultBean implements Parcelable {
        private String id;
        /**
         * A String, so compare it with "1".equals(type); status, by contrast, is an int.
         */
        private String type;
        private String title;
        private String content;
        private String coverUrl;
        private int status;
        /**
         * A long that is 0 when absent, and it is parceled with writeLong to keep all 64 bits.
         */
        private long time;

        /**
         * A no-argument constructor for building a topic field by field with the setters, since
         * the other constructor needs a Parcel.
         */
        public ResultBean() {
        }

        /**
         * Reads five strings, then an int, then a long, exactly as writeToParcel writes them.
         * Reading in any other order would shift every later value, for example reading status
         * from a string slot.
         */
        protected ResultBean(Parcel in) {
            id = in.readString();
            type = in.readString();
            title = in.readString();
            content = in.readString();
            coverUrl = in.readString();
            status = in.readInt();
            time = in.readLong();
        }

        /**
         * Android finds this field by the exact name CREATOR; renaming it or making it non-static
         * breaks unparceling.
         */
        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                // Only allocates the array; its entries stay null until they are filled.
                return new ResultBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(type);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(coverUrl);
            dest.writeInt(status);
            dest.writeLong(time);
        }

        @Override
        public int describeContents() {
            // 0 means the parceled contents hold no file descriptors.
            return 0;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getCoverUrl() { return coverUrl; }
        public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public long getTime() { return time; }
        public void setTime(long time) { this.time = time; }
    }
}
