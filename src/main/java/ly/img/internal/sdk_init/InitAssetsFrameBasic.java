/*
 * Adds four frame assets to the holder's frame asset map. Each frame is a CustomPatchFrameAsset
 * built from a layout mode and four FrameImageGroups, with a float as the last FrameAsset
 * argument. Going by the drawable names, the groups are passed in the order top edge, left side,
 * right side, bottom edge. Every image is a drawable resource wrapped by ImageSource.create, and
 * each group sets how its middle image fills its span: Repeat or Stretch.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.assets.frame.basic.R;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

import static ly.img.android.pesdk.backend.decoder.ImageSource.create;
import static ly.img.android.pesdk.backend.frame.FrameLayoutMode.HorizontalInside;
import static ly.img.android.pesdk.backend.frame.FrameLayoutMode.VerticalInside;
import static ly.img.android.pesdk.backend.frame.FrameTileMode.Repeat;
import static ly.img.android.pesdk.backend.frame.FrameTileMode.Stretch;

/**
 * Abstract and holding only a static method, so it is only called as
 * InitAssetsFrameBasic.init(holder).
 */
abstract class InitAssetsFrameBasic {

    static void init(SettingsHolderInterface shi) {
        // All four frames go into this map from the holder's AssetConfig model, and they are added
        // in source order.
        ConfigMap<FrameAsset> configMap = shi.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class);


        // This is the only frame here that uses HorizontalInside and Repeat. Its top and bottom
        // images tile along the edge instead of being scaled, and its last argument is 0.075 where
        // the others pass 0.1. A top or bottom group takes one image and a tile mode. A side group
        // takes start corner, middle image, the middle's tile mode and end corner.
        configMap.add(new FrameAsset(
                "imgly_frame_dia",
                new CustomPatchFrameAsset(
                        HorizontalInside,
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_dia_top),
                                Repeat),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_dia_top_left),
                                create(R.drawable.imgly_frame_dia_left),
                                Stretch,
                                create(R.drawable.imgly_frame_dia_bottom_left)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_dia_top_right),
                                create(R.drawable.imgly_frame_dia_right),
                                Stretch,
                                create(R.drawable.imgly_frame_dia_bottom_right)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_dia_bottom),
                                Repeat
                        )),
                0.075F));

        // Uses VerticalInside, and all four groups Stretch their middle image. The side groups
        // carry the corner images (top_left, bottom_left and so on), while the top and bottom
        // groups carry only an edge image.
        configMap.add(new FrameAsset(
                "imgly_frame_art_decor",
                new CustomPatchFrameAsset(
                        VerticalInside,
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_art_decor_top),
                                Stretch),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_art_decor_top_left),
                                create(R.drawable.imgly_frame_art_decor_left),
                                Stretch,
                                create(R.drawable.imgly_frame_art_decor_bottom_left)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_art_decor_top_right),
                                create(R.drawable.imgly_frame_art_decor_right),
                                Stretch,
                                create(R.drawable.imgly_frame_art_decor_bottom_right)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_art_decor_bottom),
                                Stretch
                        )),
                0.1F));

        // Has the same layout mode, tile modes and last argument as imgly_frame_art_decor. Only
        // the drawables differ, so a structural change to one of these frames usually applies to
        // its siblings too.
        configMap.add(new FrameAsset(
                "imgly_frame_black_passepartout",
                new CustomPatchFrameAsset(
                        VerticalInside,
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_black_passepartout_top),
                                Stretch),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_black_passepartout_top_left),
                                create(R.drawable.imgly_frame_black_passepartout_left),
                                Stretch,
                                create(R.drawable.imgly_frame_black_passepartout_bottom_left)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_black_passepartout_top_right),
                                create(R.drawable.imgly_frame_black_passepartout_right),
                                Stretch,
                                create(R.drawable.imgly_frame_black_passepartout_bottom_right)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_black_passepartout_bottom),
                                Stretch
                        )),
                0.1F));

        // Built the same way as the black passepartout frame but with wood drawables. The id
        // string is what the rest of the SDK uses to look this frame up, so renaming it changes
        // the lookup key.
        configMap.add(new FrameAsset(
                "imgly_frame_wood_passepartout",
                new CustomPatchFrameAsset(
                        VerticalInside,
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_wood_passepartout_top),
                                Stretch),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_wood_passepartout_top_left),
                                create(R.drawable.imgly_frame_wood_passepartout_left),
                                Stretch,
                                create(R.drawable.imgly_frame_wood_passepartout_bottom_left)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_wood_passepartout_top_right),
                                create(R.drawable.imgly_frame_wood_passepartout_right),
                                Stretch,
                                create(R.drawable.imgly_frame_wood_passepartout_bottom_right)),
                        new FrameImageGroup(
                                create(R.drawable.imgly_frame_wood_passepartout_bottom),
                                Stretch
                        )),
                0.1F));

    }
}
