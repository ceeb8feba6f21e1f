/*
 * Holds one payment channel as a numeric id plus several string settings, and can be passed
 * between Android components as a Parcelable together with up to two nested fallback Payments.
 * Everything else is driven by the id. isSupport and getFragment look it up in a static table of
 * id to Fragment class. getEntranceButton and getTitle map it to a view id and a string through
 * ResUtil, by resource name. Ids absent from a switch give 0 or an empty title, and ids absent
 * from the table count as unsupported, except PAY_ID_GP, which is checked with Utils.hasGP
 * instead.
 */
package com.lormebex.sdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class Payment implements Parcelable {

    /**
     * The ids are used as switch case labels and as keys into fragments, so any two that appear in
     * the same switch must stay distinct or the class will not compile; the PAY_ID_BLUE_* ids
     * appear in no switch here.
     */
    public static final int PAY_ID_MOL = 3;

    public static final int PAY_ID_ZEST = 4;

    public static final int PAY_ID_12CALL = 1;

    public static final int PAY_ID_TRUEMONEY = 2;

    public static final int PAY_ID_GP = 1003000;

    public static final int PAY_ID_PAYPAL = 1002000;

    public static final int PAY_ID_MYCARD_CARD = 1004001;

    public static final int PAY_ID_MYCARD_MEMBER = 1004002;

    public static final int PAY_ID_MYCARD_BILLING = 1004003;

    public static final int PAY_ID_MOLPOINT_WALLET = 1005001;

    public static final int PAY_ID_EASY2PAY_TH = 1006000;

    public static final int PAY_ID_EASY2PAY_MY = 1007000;

    public static final int PAY_ID_MOLPOINT_CARD = 1005002;

    public static final int PAY_ID_RIXTY = 1005003;

    public static final int PAY_ID_NGANLOUNG = 1005005;

    public static final int PAY_ID_INDOMOG_VOUCHER = 1008001;

    public static final int PAY_ID_INDOMOG_ACCOUNT = 1008002;

    public static final int PAY_ID_YANDEX_MONEY = 1009001;

    public static final int PAY_ID_YANDEX_BANK = 1009002;

    public static final int PAY_ID_YANDEX_CASH = 1009003;

    public static final int PAY_ID_VNPT_VNP = 1010001;

    public static final int PAY_ID_VNPT_VMS = 1010002;

    public static final int PAY_ID_VNPT_FPT = 1010003;

    public static final int PAY_ID_VNPT_VTT = 1010004;

    public static final int PAY_ID_VNPT_MGC = 1010005;

    public static final int PAY_ID_VNPT_ONC = 1010006;

    public static final int PAY_ID_BOA = 1018000;

    public static final int PAY_ID_GLOBE = 1019000;

    public static final int PAY_ID_CODA = 1020000;

    public static final int PAY_ID_CHERRY = 1021000;

    public static final int PAY_ID_UPAY = 1022000;

    public static final int PAY_ID_BLUE_SMS = 1024001;

    public static final int PAY_ID_BLUE_12CALL = 1024002;

    public static final int PAY_ID_BLUE_TM = 1024003;

    public static final int PAY_ID_BLUE_BANK = 1024004;

    public static final int PAY_ID_BLUE_WALLET = 1024005;

    public static final int PAY_ID_BLUE_DTAC = 1024006;

    /**
     * Key for every lookup in this class; an id with no matching constant still parcels fine but
     * gets 0, "" and a null fragment.
     */
    public int id;

    public String currency;

    public String epMerchant;

    public String epSecret;

    public String gpKey;

    public String paypalId;

    /**
     * Nested fallback channel, may be null; it is parcelled recursively, so its own alternatives
     * travel along too.
     */
    public Payment alternativePayment;

    public Payment secondaryAlternativePayment;

    /**
     * Shared by all instances; isSupport and getFragment only read it, so an id is supported only
     * after some code puts a Fragment class under that key.
     */
    private static SparseArray<Class<? extends Fragment>> fragments = new SparseArray<Class<? extends Fragment>>();

    /**
     * Rebuilds a Payment by reading fields in exactly the order writeToParcel writes them;
     * reordering either side alone would shift every later field.
     */
    public static final Parcelable.Creator<Payment> CREATOR = new Creator<Payment>() {

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }

        @Override
        public Payment createFromParcel(Parcel source) {
            Payment p = new Payment();
            p.id = source.readInt();
            p.currency = source.readString();
            p.epMerchant = source.readString();
            p.epSecret = source.readString();
            p.gpKey = source.readString();
            p.paypalId = source.readString();
            // Uses the anonymous creator's own class loader to resolve the nested Payment; a null
            // written on the other side comes back as null.
            p.alternativePayment = source.readParcelable(getClass().getClassLoader());
            p.secondaryAlternativePayment = source.readParcelable(getClass().getClassLoader());
            return p;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror createFromParcel: int id, five strings, then the two nested
        // Parcelables.
        dest.writeInt(id);
        dest.writeString(currency);
        dest.writeString(epMerchant);
        dest.writeString(epSecret);
        dest.writeString(gpKey);
        dest.writeString(paypalId);
        // writeParcelable records the concrete class name before the contents, which is what lets
        // readParcelable rebuild a Payment, or null, on the reading side.
        dest.writeParcelable(alternativePayment, 0);
        dest.writeParcelable(secondaryAlternativePayment, 0);
    }

    /**
     * Answers whether a channel can be offered on this device, without needing a Payment instance.
     */
    public static boolean isSupport(Context context, int paymentId) {
        if (paymentId == PAY_ID_GP) {
            // This id bypasses the table entirely, so registering a fragment for it has no effect
            // here.
            return Utils.hasGP(context);
        } else {
            // indexOfKey returns a negative value when the key is absent, so any id with no
            // registered class, for example 1024001, yields false.
            return fragments.indexOfKey(paymentId) >= 0;
        }
    }

    /**
     * Returns null when nothing is registered for this id, so callers should check isSupport first
     * or handle null.
     */
    public Class<? extends Fragment> getFragment() {

        return fragments.get(id);
    }

    /**
     * Resolves the view id of this channel's entry button by resource name; PAY_ID_MYCARD_MEMBER,
     * PAY_ID_MYCARD_BILLING, PAY_ID_MOLPOINT_WALLET, PAY_ID_INDOMOG_ACCOUNT and all PAY_ID_BLUE_*
     * ids have no case and fall through to 0.
     */
    public int getEntranceButton(Context context) {
        switch (id) {
            case PAY_ID_12CALL:
                return ResUtil.getId(context, "item_12call");
            case PAY_ID_TRUEMONEY:
                return ResUtil.getId(context, "item_tm");
            case PAY_ID_MOL:
                return ResUtil.getId(context, "item_mol");
            case PAY_ID_ZEST:
                return ResUtil.getId(context, "item_zest");
            case PAY_ID_GP:
                return ResUtil.getId(context, "item_gp");
            case PAY_ID_PAYPAL:
                return ResUtil.getId(context, "item_paypal");
            case PAY_ID_MYCARD_CARD:
                return ResUtil.getId(context, "item_mycard");
            case PAY_ID_MOLPOINT_CARD:
                return ResUtil.getId(context, "item_mol_global");
            case PAY_ID_RIXTY:
                return ResUtil.getId(context, "item_rixty");
            case PAY_ID_NGANLOUNG:
                return ResUtil.getId(context, "item_ngan");
            case PAY_ID_EASY2PAY_TH:
                return ResUtil.getId(context, "item_ep_th");
            case PAY_ID_EASY2PAY_MY:
                return ResUtil.getId(context, "item_ep_my");
            case PAY_ID_INDOMOG_VOUCHER:
                return ResUtil.getId(context, "item_indomog");
            case PAY_ID_YANDEX_MONEY:
                return ResUtil.getId(context, "item_yandex");
            case PAY_ID_VNPT_VNP:
                return ResUtil.getId(context, "item_vnp");
            case PAY_ID_VNPT_VMS:
                return ResUtil.getId(context, "item_vms");
            case PAY_ID_VNPT_FPT:
                return ResUtil.getId(context, "item_fpt");
            case PAY_ID_VNPT_VTT:
                return ResUtil.getId(context, "item_vtt");
            case PAY_ID_VNPT_MGC:
                return ResUtil.getId(context, "item_mgc");
            case PAY_ID_VNPT_ONC:
                return ResUtil.getId(context, "item_onc");
            case PAY_ID_BOA:
                return ResUtil.getId(context, "item_boa");
            case PAY_ID_GLOBE:
                return ResUtil.getId(context, "item_globe");
            case PAY_ID_CODA:
                return ResUtil.getId(context, "item_coda");
            case PAY_ID_CHERRY:
                return ResUtil.getId(context, "item_cherry");
            case PAY_ID_UPAY:
                return ResUtil.getId(context, "item_upay");

        }
        // 0 is never a valid Android resource id, so callers can use it to mean no button.
        return 0;
    }

    /**
     * Looks up a display title string by resource name; it covers more ids than getEntranceButton,
     * for example both MyCard member and billing, but still none of the PAY_ID_BLUE_* ids.
     */
    public String getTitle(Context context) {
        switch (id) {
            case PAY_ID_12CALL:
                return ResUtil.getString(context, "title_12call");
            case PAY_ID_TRUEMONEY:
                return ResUtil.getString(context, "title_tm");
            case PAY_ID_MOL:
                return ResUtil.getString(context, "title_mol");
            case PAY_ID_ZEST:
                return ResUtil.getString(context, "title_zest");
            case PAY_ID_GP:
                return ResUtil.getString(context, "title_gp");
            case PAY_ID_PAYPAL:
                return ResUtil.getString(context, "item_paypal");
            case PAY_ID_MYCARD_CARD:
                return ResUtil.getString(context, "title_mycard");
            case PAY_ID_MYCARD_MEMBER:
                return ResUtil.getString(context, "title_mycard_member");
            case PAY_ID_MYCARD_BILLING:
                return ResUtil.getString(context, "title_mycard_billing");
            case PAY_ID_MOLPOINT_WALLET:
                return ResUtil.getString(context, "title_mol_wallet");
            case PAY_ID_MOLPOINT_CARD:
                return ResUtil.getString(context, "title_mol");
            case PAY_ID_RIXTY:
                return ResUtil.getString(context, "title_rixty");
            case PAY_ID_NGANLOUNG:
                return ResUtil.getString(context, "title_ngan");
            case PAY_ID_EASY2PAY_TH:
                // Both Easy2Pay ids share one title, so the two channels look the same by name.
                return ResUtil.getString(context, "title_easy2pay");
            case PAY_ID_EASY2PAY_MY:
                return ResUtil.getString(context, "title_easy2pay");
            case PAY_ID_INDOMOG_VOUCHER:
                return ResUtil.getString(context, "title_indomog_voucher");
            case PAY_ID_INDOMOG_ACCOUNT:
                return ResUtil.getString(context, "title_indomog_account");
            case PAY_ID_YANDEX_MONEY:
                return ResUtil.getString(context, "title_yandex");
            case PAY_ID_VNPT_VNP:
                return ResUtil.getString(context, "title_vnpt_vnp");
            case PAY_ID_VNPT_VMS:
                return ResUtil.getString(context, "title_vnpt_vms");
            case PAY_ID_VNPT_FPT:
                return ResUtil.getString(context, "title_vnpt_fpt");
            case PAY_ID_VNPT_VTT:
                return ResUtil.getString(context, "title_vnpt_vtt");
            case PAY_ID_VNPT_MGC:
                return ResUtil.getString(context, "title_vnpt_mgc");
            case PAY_ID_VNPT_ONC:
                return ResUtil.getString(context, "title_vnpt_onc");
            case PAY_ID_BOA:
                return ResUtil.getString(context, "title_boa");
            case PAY_ID_GLOBE:
                return ResUtil.getString(context, "title_globe");
            case PAY_ID_CODA:
                return ResUtil.getString(context, "title_coda");
            case PAY_ID_CHERRY:
                return ResUtil.getString(context, "title_cherry");
            case PAY_ID_UPAY:
                return ResUtil.getString(context, "title_12call");

        }
        // Unknown ids get an empty string rather than null, so callers can show the result
        // directly.
        return "";
    }
}
