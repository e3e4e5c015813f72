/*
 * Media row of type 4 that doubles as an image source: the five image paths from large to XS go
 * into data1String through data5String, and each getter reads back the same column its setter
 * writes. The front-camera flag is kept in data1Int.
 */
package yoga.data.model.media;

import yoga.image.ImageLoaderHelper;

public class FrameEntity extends MediaEntity implements ImageLoaderHelper.ImageSource {

    public FrameEntity() {
        this.type = 4;
    }

    public void setImageLarge(String path) {
        data1String = path;
    }

    public void setImageSmall(String path) {
        data2String = path;
    }

    public void setImageMedium(String path) {
        data3String = path;
    }

    public void setImageXL(String path) {
        data4String = path;
    }

    public void setImageXS(String path) {
        data5String = path;
    }

    public void setCamera(int camFrontFlag) {
        data1Int = camFrontFlag;
    }
    
    @Override
    public String getImageLarge() {
        return data1String;
    }

    @Override
    public String getImageSmall() {
        return data2String;
    }

    @Override
    public String getImageMedium() {
        return data3String;
    }
    
    @Override
    public String getImageXL() {
        return data4String;
    }

    @Override
    public String getImageXS() {
        return data5String;
    }
    
    /**
     * Only a sex value of 2 selects MODE_LARGE; any other value, including an unset 0, selects
     * MODE_SMALL.
     */
    @Override
    public int getImageSex() {
        return sex == 2 ? ImageLoaderHelper.MODE_LARGE : ImageLoaderHelper.MODE_SMALL;
    }
}
