/*
 * Plain holder for a car listing entry, with picture URL, descriptions, time and ad type all kept
 * as strings.
 */
package com.lannenex.dianchebao.entity;

public class CarInfo {
    public String mPicUrl;
    public String mDes;
    public String mComment;
    public String mTime;
    public String mADType;
}
