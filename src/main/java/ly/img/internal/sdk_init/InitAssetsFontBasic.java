/*
 * Adds a fixed set of font assets to the font map of the holder's AssetConfig model, each pairing
 * an id with a path under fonts/. The single static init fetches that map once and adds 30 entries
 * in source order. The last six give extra ids to font files that earlier entries already use.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Abstract and holding only a static method, so callers use it as InitAssetsFontBasic.init(holder)
 * and never create an instance.
 */
abstract class InitAssetsFontBasic {

    static void init(SettingsHolderInterface shi) {

        // Every add below writes into this one map, taken from the AssetConfig settings model of
        // the holder passed in, so the result depends on which holder the caller supplies.
        ConfigMap<FontAsset> map = shi.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class);

        // Each FontAsset takes an id first and then a relative asset path. The extension (.otf or
        // .ttf) varies per entry and must match the file actually packaged under that path.
        map.add(new FontAsset("imgly_font_aleo_bold", "fonts/imgly_font_aleo_bold.otf"));
        map.add(new FontAsset("imgly_font_ostrich_sans_black", "fonts/imgly_font_ostrich_sans_black.otf"));
        map.add(new FontAsset("imgly_font_amaticsc", "fonts/imgly_font_amaticsc.ttf"));
        map.add(new FontAsset("imgly_font_sancreek", "fonts/imgly_font_sancreek.ttf"));
        map.add(new FontAsset("imgly_font_kumar_one_outline", "fonts/imgly_font_kumar_one_outline.ttf"));
        map.add(new FontAsset("imgly_font_fira_sans_regular", "fonts/imgly_font_fira_sans_regular.ttf"));
        map.add(new FontAsset("imgly_font_nixie_one", "fonts/imgly_font_nixie_one.ttf"));
        map.add(new FontAsset("imgly_font_lobster", "fonts/imgly_font_lobster.otf"));
        map.add(new FontAsset("imgly_font_molle", "fonts/imgly_font_molle.ttf"));
        map.add(new FontAsset("imgly_font_ostrich_sans_bold", "fonts/imgly_font_ostrich_sans_bold.otf"));
        map.add(new FontAsset("imgly_font_oswald_semi_bold", "fonts/imgly_font_oswald_semi_bold.ttf"));
        map.add(new FontAsset("imgly_font_codystar", "fonts/imgly_font_codystar.ttf"));
        map.add(new FontAsset("imgly_font_poppins", "fonts/imgly_font_poppins.ttf"));
        map.add(new FontAsset("imgly_font_trash_hand", "fonts/imgly_font_trash_hand.ttf"));
        map.add(new FontAsset("imgly_font_archivo_black", "fonts/imgly_font_archivo_black.ttf"));
        map.add(new FontAsset("imgly_font_carter_one", "fonts/imgly_font_carter_one.ttf"));
        map.add(new FontAsset("imgly_font_krona_one", "fonts/imgly_font_krona_one.ttf"));
        map.add(new FontAsset("imgly_font_monoton", "fonts/imgly_font_monoton.ttf"));
        map.add(new FontAsset("imgly_font_notable", "fonts/imgly_font_notable.ttf"));
        map.add(new FontAsset("imgly_font_palanquin_dark_semi_bold", "fonts/imgly_font_palanquin_dark_semi_bold.ttf"));
        map.add(new FontAsset("imgly_font_stint_ultra_expanded", "fonts/imgly_font_stint_ultra_expanded.ttf"));
        map.add(new FontAsset("imgly_font_yeseva_one", "fonts/imgly_font_yeseva_one.ttf"));
        map.add(new FontAsset("imgly_font_vt323", "fonts/imgly_font_vt323.ttf"));
        map.add(new FontAsset("imgly_font_permanent_marker", "fonts/imgly_font_permanent_marker.ttf"));

        // additional font ids backed by other font files
        map.add(new FontAsset("imgly_font_bernier_regular", "fonts/imgly_font_sancreek.ttf"));
        // This id points at the same outline file as imgly_font_kumar_one_outline, so the two ids
        // share one typeface. Changing either path leaves the other id unchanged.
        map.add(new FontAsset("imgly_font_cheque_regular", "fonts/imgly_font_kumar_one_outline.ttf"));
        map.add(new FontAsset("imgly_font_gagalin_regular", "fonts/imgly_font_permanent_marker.ttf"));
        map.add(new FontAsset("imgly_font_hagin_caps_thin", "fonts/imgly_font_nixie_one.ttf"));
        map.add(new FontAsset("imgly_font_nexa_script", "fonts/imgly_font_molle.ttf"));
        // Each of these extra ids reuses a path from the list above, for example
        // imgly_font_perfograma and imgly_font_codystar both load fonts/imgly_font_codystar.ttf.
        map.add(new FontAsset("imgly_font_perfograma", "fonts/imgly_font_codystar.ttf"));

    }
}
