/*
 * One beer style: ids, category and style names, and ABV, IBU, SRM, OG and FG ranges kept as
 * strings, plus history, origin and HTML text.
 */
package app.model;

public class BeerStyle {
    public int _id;
    public int _gid;
    public String STYLE_NAME;
    public String CAT_NO;
    public String STYLE_NO;
    public String CAT_NAME;
    public String STYLE_FAMILY;
    public String ABV_MIN;
    public String ABV_MAX;
    public String IBU_MAX;
    public String IBU_MIN;
    public String SRM_MIN;
    public String SRM_MAX;
    public String OG_MIN;
    public String OG_MAX;
    public String FG_MIN;
    public String FG_MAX;
    public String STYLE_HISTORY;
    public String ORIGIN;
    public String HTML;
    public int _pref;
}
