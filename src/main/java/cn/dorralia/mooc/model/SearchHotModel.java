/*
 * Holds a hot-search entry, a display name plus an int id, that can be passed between Android
 * components as a Parcelable.
 */
package cn.dorralia.mooc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchHotModel implements Parcelable {
    private String hotSearchName;//热门搜索
    private int hotSearchId;

    /**
     * The fields are read in the same order writeToParcel writes them (string, then int), and the
     * two must stay in step. Because this is the only constructor and it is protected, outside
     * code gets instances through CREATOR.
     */
    protected SearchHotModel(Parcel in) {
        hotSearchName = in.readString();
        hotSearchId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hotSearchName);
        dest.writeInt(hotSearchId);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SearchHotModel> CREATOR = new Creator<SearchHotModel>() {
        @Override
        public SearchHotModel createFromParcel(Parcel in) {
            return new SearchHotModel(in);
        }

        @Override
        public SearchHotModel[] newArray(int size) {
            return new SearchHotModel[size];
        }
    };

    public String getHotSearchName() {
        return hotSearchName;
    }

    public void setHotSearchName(String hotSearchName) {
        this.hotSearchName = hotSearchName;
    }

    public int getHotSearchId() {
        return hotSearchId;
    }

    public void setHotSearchId(int hotSearchId) {
        this.hotSearchId = hotSearchId;
    }
}
