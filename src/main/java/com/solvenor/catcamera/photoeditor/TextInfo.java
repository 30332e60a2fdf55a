/*
 * Holds a snapshot of a TextSticker's text, colours, italic state, text flag and alignment so it
 * can cross Android components as a Parcelable. Values come in through the TextSticker constructor
 * or the setters. They go out through writeToParcel and come back through CREATOR and the Parcel
 * constructor, which must read fields in the order they were written.
 */
package com.solvenor.catcamera.photoeditor;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

public class TextInfo implements Parcelable {
    private String text;
    private int backgroundColor;
    private int textColor;
    private boolean italic;
    private int textFlag;
    private Layout.Alignment alignment;

    public TextInfo(TextSticker textSticker) {
        this.text = textSticker.getText();
        this.backgroundColor = textSticker.getBackgroundColor();
        this.textColor = textSticker.getTextColor();
        // Only the exact ITALIC style counts, so a sticker styled BOLD_ITALIC is stored as not
        // italic.
        this.italic = (textSticker.getTypefaceStyle() == Typeface.ITALIC);
        this.alignment = textSticker.getAlignment();
        this.textFlag = textSticker.getTextFlag();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextFlag() {
        return textFlag;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextFlag(int textFlag) {
        this.textFlag = textFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.textColor);
        // italic travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.italic ? 1 : 0));
        dest.writeInt(this.textFlag);
        // Alignment is sent as its enum ordinal, with -1 standing for null; ALIGN_NORMAL, for
        // example, is sent as 0 and comes back from values()[0].
        dest.writeInt(this.alignment == null ? -1 : this.alignment.ordinal());
    }

    /**
     * Leaves text and alignment null and the other fields at zero or false until the setters fill
     * them.
     */
    public TextInfo() {
    }

    /**
     * Fields are read in exactly writeToParcel's order; changing one side alone shifts every later
     * field.
     */
    public TextInfo(Parcel in) {
        this.text = in.readString();
        this.backgroundColor = in.readInt();
        this.textColor = in.readInt();
        this.italic = in.readByte() != 0;
        this.textFlag = in.readInt();
        int alignmentIndex = in.readInt();
        this.alignment = alignmentIndex == -1 ? null : Layout.Alignment.values()[alignmentIndex];
    }

    public static final Parcelable.Creator<TextInfo> CREATOR = new Parcelable.Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
