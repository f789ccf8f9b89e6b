/*
 * Holds one home-navigation entry (icon address, id, numeric type, type name and link) and binds
 * it into a PageGridView cell, showing the icon and using the type name as the title. Because it
 * is Parcelable, an entry can travel in an Intent or Bundle and is rebuilt through CREATOR and the
 * Parcel constructor.
 */
package com.briretia.weichat.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briretia.weichat.MyApplication;
import com.briretia.weichat.R;
import com.wihaohao.PageGridView;

public class HomeNavigationModel implements PageGridView.ItemModel, Parcelable {

    private String iconUrl;
    private String id;
    private int type;
    private String typeName;
    private String url;

    @Override
    public void setItemView(View itemView) {
        // Expects the cell to be a RelativeLayout that holds an ImageView with id iv and a
        // TextView with id tv_title.
        RelativeLayout rl = (RelativeLayout) itemView;
        ImageView iconView = (ImageView) rl.findViewById(R.id.iv);
        TextView titleView = (TextView) rl.findViewById(R.id.tv_title);

        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the bundled
        // gd_sy drawable.
        if (!TextUtils.isEmpty(iconUrl)) {
            // Glide is bound to the application context, so the request is not tied to an
            // Activity's lifecycle.
            Glide.with(MyApplication.getContext())
                    .load(iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)  // 缓存全尺寸
                    .into(iconView);
        } else {
            Glide.with(MyApplication.getContext())
                    .load(R.drawable.gd_sy)
                    .into(iconView);
        }
        titleView.setText(typeName);
    }

    @Override
    public void setIcon(ImageView imageView) {

    }

    @Override
    public String getItemName() {
        return null;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order iconUrl, id, type, typeName, url must match the read order in the Parcel
        // constructor; changing one without the other misreads every later field.
        dest.writeString(this.iconUrl);
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.url);
    }

    public HomeNavigationModel() {
    }

    protected HomeNavigationModel(Parcel in) {
        this.iconUrl = in.readString();
        this.id = in.readString();
        this.type = in.readInt();
        this.typeName = in.readString();
        this.url = in.readString();
    }

    public static final Creator<HomeNavigationModel> CREATOR = new Creator<HomeNavigationModel>() {
        @Override
        public HomeNavigationModel createFromParcel(Parcel source) {
            return new HomeNavigationModel(source);
        }

        @Override
        public HomeNavigationModel[] newArray(int size) {
            return new HomeNavigationModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
