/*
 * Gson data holder for scan metadata: source size, view and rotation angles, normalized focal
 * lengths, the crop region, scales before and after the crop, and left and right edge regions.
 * Every field keeps its Java default of zero until it is set.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.model;

import com.google.gson.annotations.SerializedName;

public class ExifScanInfo {

    /**
     * Each annotation fixes the JSON key, so renaming a field leaves the output unchanged, while
     * editing an annotation string changes the key.
     */
    @SerializedName("original_width")
    public int mOriginalWidth;

    @SerializedName("original_height")
    public int mOriginalHeight;

    @SerializedName("view_angle_x")
    public double mViewAngleX;

    @SerializedName("view_angle_y")
    public double mViewAngleY;

    @SerializedName("rotation_angle")
    public int mRotationAngle;

    @SerializedName("normalized_focal_length_x_fov")
    public double mNormalizedFocalLengthXFov;

    @SerializedName("normalized_focal_length_y_fov")
    public double mNormalizedFocalLengthYFov;

    /**
     * The crop region is stored as x, y, width and height rather than as corners; the edge regions
     * below use the same layout.
     */
    @SerializedName("crop_roi_x")
    public int mCropRoiX;

    @SerializedName("crop_roi_y")
    public int mCropRoiY;

    @SerializedName("crop_roi_width")
    public int mCropRoiWidth;

    @SerializedName("crop_roi_height")
    public int mCropRoiHeight;

    @SerializedName("pre_crop_scale_x")
    public double mPreCropScaleX;

    @SerializedName("pre_crop_scale_y")
    public double mPreCropScaleY;

    @SerializedName("post_crop_scale_x")
    public double mPostCropScaleX;

    @SerializedName("post_crop_scale_y")
    public double mPostCropScaleY;

    @SerializedName("left_edge_roi_x")
    public int mLeftEdgeRoiX;

    @SerializedName("left_edge_roi_y")
    public int mLeftEdgeRoiY;

    @SerializedName("left_edge_roi_width")
    public int mLeftEdgeRoiWidth;

    @SerializedName("left_edge_roi_height")
    public int mLeftEdgeRoiHeight;

    @SerializedName("right_edge_roi_x")
    public int mRightEdgeRoiX;

    @SerializedName("right_edge_roi_y")
    public int mRightEdgeRoiY;

    @SerializedName("right_edge_roi_width")
    public int mRightEdgeRoiWidth;

    @SerializedName("right_edge_roi_height")
    public int mRightEdgeRoiHeight;
}
