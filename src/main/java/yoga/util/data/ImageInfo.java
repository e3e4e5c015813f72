/*
 * Copies the six image values of any ImageLoaderHelper.ImageSource once, at construction, and
 * serves them back through the same interface, so it can stand in wherever a source is expected.
 * The Parcel constructor and writeToParcel must use the same field order, and PoseImageInfo
 * appends its own field after that order.
 */
package yoga.util.data;

import android.os.Parcel;
import android.os.Parcelable;

import yoga.image.ImageLoaderHelper;

/**
 * A parcelable copy of an entity's image paths and image sex, handed between screens.
 */
public class ImageInfo implements ImageLoaderHelper.ImageSource, Parcelable {

    private final String imageSmall;
    private final String imageLarge;
    private final String imageMedium;
    private final String imageXL;
    private final String imageXS;
    private final int imageSex;

    /**
     * The values are read once into final fields, so later changes in the source are not seen.
     */
    public ImageInfo(ImageLoaderHelper.ImageSource source) {
        imageSmall = source.getImageSmall();
        imageLarge = source.getImageLarge();
        imageMedium = source.getImageMedium();
        imageXL = source.getImageXL();
        imageXS = source.getImageXS();
        imageSex = source.getImageSex();
    }

    /**
     * Reads in writeToParcel's order; changing one side alone shifts every later field.
     */
    protected ImageInfo(Parcel in) {
        imageSmall = in.readString();
        imageLarge = in.readString();
        imageMedium = in.readString();
        imageXL = in.readString();
        imageXS = in.readString();
        imageSex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageSmall);
        dest.writeString(imageLarge);
        dest.writeString(imageMedium);
        dest.writeString(imageXL);
        dest.writeString(imageXS);
        dest.writeInt(imageSex);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild the object from a parcel.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public String getImageSmall() {
        return imageSmall;
    }

    @Override
    public String getImageLarge() {
        return imageLarge;
    }

    @Override
    public String getImageMedium() {
        return imageMedium;
    }

    @Override
    public String getImageXL() {
        return imageXL;
    }

    @Override
    public String getImageXS() {
        return imageXS;
    }

    @Override
    public int getImageSex() {
        return imageSex;
    }
}
