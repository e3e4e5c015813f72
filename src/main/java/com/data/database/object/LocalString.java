/*
 * Holds one text in four language variants and picks the one for the device language. The language
 * is read from the default locale into a shared static field when the class loads, and
 * getCurrentString, which toString also uses, checks it on each call. Instances move between
 * components as a Parcel of four strings in a fixed order, and are stored as Java-serialized byte
 * arrays through getBytes and create; create turns any read failure into an all-empty instance.
 */
package com.data.database.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.data.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class LocalString implements Parcelable, Serializable {

    /**
     * Java serialization checks this value on read; if it changes, bytes stored earlier fail to
     * load, and create then returns an empty instance.
     */
    private static final long serialVersionUID = 685825536852086633L;

    public enum Languages {
        ENGLISH,
        HEBREW,
        RUSSIAN,
        FRENCH
    }

    private static final String TAG = LocalString.class.getSimpleName();
    private static final boolean LOG = AppSettings.debug;

    /**
     * Evaluated once, at class initialization; a later locale change is seen only if this public
     * field is reassigned, for example from getCurrentLanguage().
     */
    public static Languages CURRENT_LANGUAGE = getCurrentLanguage();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this order must match the order of reads in
        // the Parcel constructor.
        dest.writeString(this.strEnglish);
        dest.writeString(this.strHebrew);
        dest.writeString(this.strRussian);
        dest.writeString(this.strFrench);
    }

    public static final Creator<LocalString> CREATOR = new Creator<LocalString>() {
        public LocalString createFromParcel(Parcel source) {
            return new LocalString(source);
        }

        public LocalString[] newArray(int size) {
            return new LocalString[size];
        }
    };

    private final String strEnglish;

    private final String strHebrew;

    private final String strRussian;

    private final String strFrench;

    public LocalString(String strEnglish, String strHebrew, String strRussian, String strFrench) {
        this.strEnglish = strEnglish;
        this.strHebrew = strHebrew;
        this.strRussian = strRussian;
        this.strFrench = strFrench;
    }

    protected LocalString(Parcel in) {
        this.strEnglish = in.readString();
        this.strHebrew = in.readString();
        this.strRussian = in.readString();
        this.strFrench = in.readString();
    }

    public LocalString(String strEnglish) {
        this.strEnglish = strEnglish;
        this.strHebrew = strEnglish;
        this.strRussian = strEnglish;
        this.strFrench = strEnglish;
    }

    public String getStrEnglish() {
        return strEnglish;
    }

    public String getStrHebrew() {
        return strHebrew;
    }

    public String getStrRussian() {
        return strRussian;
    }

    public String getStrFrench() {
        return strFrench;
    }

    /**
     * For Russian or French, a null or empty translation falls back to English; e.g. with FRENCH
     * and strFrench "" the result is strEnglish. Any other language returns strEnglish directly.
     */
    public String getCurrentString() {
        if (CURRENT_LANGUAGE == Languages.RUSSIAN) {
            String strRu = getStrRussian();
            return TextUtils.isEmpty(strRu) ? getStrEnglish() : strRu;
        } else if (CURRENT_LANGUAGE == Languages.FRENCH) {
            String strFr = getStrFrench();
            return TextUtils.isEmpty(strFr) ? getStrEnglish() : strFr;
        }


        return getStrEnglish();    //   Hebrew falls back to English as well

    }

    private static class Serializer {

        /**
         * Closing the object stream flushes its buffered data into the byte array, so it must come
         * before toByteArray.
         */
        public static byte[] serialize(Object obj) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(obj);
            os.close();
            return out.toByteArray();
        }

        public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ObjectInputStream is = new ObjectInputStream(in);
            return is.readObject();
        }

    }

    public byte[] serializeBToBytes() throws IOException {
        return Serializer.serialize(this);
    }

    /**
     * Returns null instead of throwing when serialization fails, so callers must check the result.
     */
    public byte[] getBytes() {
        byte[] result = null;
        try {
            result = serializeBToBytes();
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * Null or corrupt data, a stored object of another class (ClassCastException) and a serialized
     * null all yield an empty instance, so the result is never null.
     */
    public static LocalString create(byte[] data) {
        LocalString result = null;
        try {
            result = (LocalString) Serializer.deserialize(data);
            if (result == null) {
                result = LocalString.createEmpty();
            }
        } catch (Exception e) {
            result = LocalString.createEmpty();
        }
        return result;
    }

    public static LocalString createEmpty() {
        return new LocalString("", "", "", "");
    }

    @Override
    public String toString() {
        return getCurrentString();
    }

    public static Languages getCurrentLanguage() {
        // Only the locale's language code is compared: "ru", "he" and "fr" map to their constants
        // and every other code maps to ENGLISH.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ru") ? Languages.RUSSIAN :
                Locale.getDefault().getLanguage().equalsIgnoreCase("he") ? Languages.HEBREW
                        : Locale.getDefault().getLanguage().equalsIgnoreCase("fr") ? Languages.FRENCH : Languages.ENGLISH;
    }
}
