/*
 * Carries three lists of ID cards and four scan-completion flags between Android components as a
 * Parcelable. writeToParcel emits the four flags as bytes and then the three lists. The Parcel
 * constructor reads them back in that same order, so the two must change together. CREATOR is what
 * the platform uses to call that constructor.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.IdCard;

import java.util.ArrayList;
import java.util.List;

public final class CardsCompletion implements Parcelable
{
    //region Members
    public List<IdCard> mCards               = new ArrayList<>();
    public List<IdCard> mDriversLicenseCards = new ArrayList<>();
    public List<IdCard> mOtherCards          = new ArrayList<>();
    public boolean mInsuranceCardScanCompleted;
    public boolean mDriverLicenseCardScanCompleted;
    public boolean mOtherCardScanCompleted;
    public boolean mOneCardScanCompleted;
    //endregion

    //region Constructor
    public CardsCompletion()
    {
    }

    public static final Creator<CardsCompletion> CREATOR = new Creator<CardsCompletion>()
    {
        @Override
        public CardsCompletion createFromParcel(final Parcel source)
        {
            return new CardsCompletion(source);
        }

        @Override
        public CardsCompletion[] newArray(final int size)
        {
            return new CardsCompletion[size];
        }
    };
    //endregion

    //region Parcelable
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // Each flag becomes 1 or 0, and reading treats any nonzero byte as true.
        dest.writeByte(this.mInsuranceCardScanCompleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDriverLicenseCardScanCompleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mOtherCardScanCompleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mOneCardScanCompleted ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.mCards);
        dest.writeTypedList(this.mDriversLicenseCards);
        dest.writeTypedList(this.mOtherCards);
    }

    public CardsCompletion(final Parcel in)
    {
        this.mInsuranceCardScanCompleted = in.readByte() != 0;
        this.mDriverLicenseCardScanCompleted = in.readByte() != 0;
        this.mOtherCardScanCompleted = in.readByte() != 0;
        this.mOneCardScanCompleted = in.readByte() != 0;
        // The lists are already empty ArrayLists from their initializers, so readTypedList fills
        // them in place; the read order must match the write order.
        in.readTypedList(this.mCards, IdCard.CREATOR);
        in.readTypedList(this.mDriversLicenseCards, IdCard.CREATOR);
        in.readTypedList(this.mOtherCards, IdCard.CREATOR);
    }
    //endregion
}
