/*
 * Holds integer identifiers for drawable images used by the text design backend, named for asset
 * badges, celebrate, decorative, speech bubble and watercolor shapes, particle brushes, circles,
 * holders and triangles, and equal-width background pieces. The class has no methods; other code
 * refers to an image by reading one of these static fields.
 */
package ly.img.android.pesdk.backend.text_design;

/**
 * It is declared abstract and declares no constructor, so it cannot be created with new and is
 * used only through its static fields. The fields are not final, so their values are not
 * compile-time constants: each read fetches the field's current value at run time, and any code
 * that can reach a field could reassign it.
 */
public abstract class R$drawable {
    /**
     * This value stands apart from the others: it is not adjacent to the value of the next field,
     * unlike the consecutive runs that follow.
     */
    public static int imgly_icon_text_design_padding_thumb = 2131231632;
    /**
     * From here through the last particle triangle, each value is exactly one greater than the
     * value before it, in declaration order. For example, badge1 is 2131231837, badge2 is
     * 2131231838, and the run ends at triangle_10 with 2131231899.
     */
    public static int imgly_text_design_asset_badge1 = 2131231837;
    public static int imgly_text_design_asset_badge2 = 2131231838;
    public static int imgly_text_design_asset_badge3 = 2131231839;
    public static int imgly_text_design_asset_badge4 = 2131231840;
    public static int imgly_text_design_asset_banderole_small = 2131231841;
    public static int imgly_text_design_asset_black_background = 2131231842;
    public static int imgly_text_design_asset_celebrate_01 = 2131231843;
    public static int imgly_text_design_asset_celebrate_02 = 2131231844;
    public static int imgly_text_design_asset_celebrate_03 = 2131231845;
    public static int imgly_text_design_asset_celebrate_04 = 2131231846;
    public static int imgly_text_design_asset_celebrate_05 = 2131231847;
    public static int imgly_text_design_asset_decorative_01 = 2131231848;
    public static int imgly_text_design_asset_decorative_02 = 2131231849;
    public static int imgly_text_design_asset_decorative_03 = 2131231850;
    public static int imgly_text_design_asset_decorative_04 = 2131231851;
    public static int imgly_text_design_asset_decorative_05 = 2131231852;
    public static int imgly_text_design_asset_decorative_06 = 2131231853;
    public static int imgly_text_design_asset_decorative_07 = 2131231854;
    public static int imgly_text_design_asset_decorative_08 = 2131231855;
    /**
     * The speech bubble names do not start at 1: they run 3, 4 and 5, then two small variants.
     * Their values continue the same consecutive run.
     */
    public static int imgly_text_design_asset_speech_bubble3 = 2131231856;
    public static int imgly_text_design_asset_speech_bubble4 = 2131231857;
    public static int imgly_text_design_asset_speech_bubble5 = 2131231858;
    public static int imgly_text_design_asset_speech_bubble_small = 2131231859;
    public static int imgly_text_design_asset_speech_bubble_small2 = 2131231860;
    public static int imgly_text_design_asset_watercolor_01 = 2131231861;
    public static int imgly_text_design_asset_watercolor_02 = 2131231862;
    public static int imgly_text_design_asset_watercolor_03 = 2131231863;
    /**
     * The particle groups follow with ten brushes, ten circles, six holders and ten triangles,
     * each numbered from 01 in its name. They take 36 consecutive values in total, from 2131231864
     * to 2131231899.
     */
    public static int imgly_text_design_particle_brush_01 = 2131231864;
    public static int imgly_text_design_particle_brush_02 = 2131231865;
    public static int imgly_text_design_particle_brush_03 = 2131231866;
    public static int imgly_text_design_particle_brush_04 = 2131231867;
    public static int imgly_text_design_particle_brush_05 = 2131231868;
    public static int imgly_text_design_particle_brush_06 = 2131231869;
    public static int imgly_text_design_particle_brush_07 = 2131231870;
    public static int imgly_text_design_particle_brush_08 = 2131231871;
    public static int imgly_text_design_particle_brush_09 = 2131231872;
    public static int imgly_text_design_particle_brush_10 = 2131231873;
    public static int imgly_text_design_particle_circle_01 = 2131231874;
    public static int imgly_text_design_particle_circle_02 = 2131231875;
    public static int imgly_text_design_particle_circle_03 = 2131231876;
    public static int imgly_text_design_particle_circle_04 = 2131231877;
    public static int imgly_text_design_particle_circle_05 = 2131231878;
    public static int imgly_text_design_particle_circle_06 = 2131231879;
    public static int imgly_text_design_particle_circle_07 = 2131231880;
    public static int imgly_text_design_particle_circle_08 = 2131231881;
    public static int imgly_text_design_particle_circle_09 = 2131231882;
    public static int imgly_text_design_particle_circle_10 = 2131231883;
    /**
     * The holder group has only six entries, against ten each for the brush, circle and triangle
     * groups.
     */
    public static int imgly_text_design_particle_holder_01 = 2131231884;
    public static int imgly_text_design_particle_holder_02 = 2131231885;
    public static int imgly_text_design_particle_holder_03 = 2131231886;
    public static int imgly_text_design_particle_holder_04 = 2131231887;
    public static int imgly_text_design_particle_holder_05 = 2131231888;
    public static int imgly_text_design_particle_holder_06 = 2131231889;
    public static int imgly_text_design_particle_triangle_01 = 2131231890;
    public static int imgly_text_design_particle_triangle_02 = 2131231891;
    public static int imgly_text_design_particle_triangle_03 = 2131231892;
    public static int imgly_text_design_particle_triangle_04 = 2131231893;
    public static int imgly_text_design_particle_triangle_05 = 2131231894;
    public static int imgly_text_design_particle_triangle_06 = 2131231895;
    public static int imgly_text_design_particle_triangle_07 = 2131231896;
    public static int imgly_text_design_particle_triangle_08 = 2131231897;
    public static int imgly_text_design_particle_triangle_09 = 2131231898;
    public static int imgly_text_design_particle_triangle_10 = 2131231899;
    /**
     * The equal-width background group restarts the numbering after a gap: the four values between
     * 2131231899 and 2131231904 are skipped, then the values run consecutively again. Each name
     * carries two indices. The first index ranges from 1 to 4, and the second counts up within it,
     * giving three, two, two and three entries.
     */
    public static int imgly_xib_image_text_design_equal_width_background1_1 = 2131231904;
    public static int imgly_xib_image_text_design_equal_width_background1_2 = 2131231905;
    public static int imgly_xib_image_text_design_equal_width_background1_3 = 2131231906;
    public static int imgly_xib_image_text_design_equal_width_background2_1 = 2131231907;
    public static int imgly_xib_image_text_design_equal_width_background2_2 = 2131231908;
    public static int imgly_xib_image_text_design_equal_width_background3_1 = 2131231909;
    public static int imgly_xib_image_text_design_equal_width_background3_2 = 2131231910;
    public static int imgly_xib_image_text_design_equal_width_background4_1 = 2131231911;
    public static int imgly_xib_image_text_design_equal_width_background4_2 = 2131231912;
    public static int imgly_xib_image_text_design_equal_width_background4_3 = 2131231913;
}
