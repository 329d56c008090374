/*
 * Builds a sheet-style settings dialog for MainActivity entirely in code, reading the activity's
 * current tone, palette, style, surface and session state to mark what is selected. buildContent
 * throws away and rebuilds the whole view tree on every call, refilling the tile lists and
 * restoring the previous scroll offset after layout. Every choice tile and swatch is disabled
 * unless the activity's clock reports unlocked. Column counts adapt to the usable width in dp and
 * to the font scale. updateWindowLayout sizes the window and pins it to the bottom of the usable
 * bounds, and it runs both after each build and on every show.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.sydero.synco.MainActivity;
import com.sydero.synco.R;

import java.util.ArrayList;

public final class SettingsDialog extends Dialog {
    /**
     * Indexed by tone index 0 to 5 and paired with PercussionPlayer.SAMPLE_NAMES at the same
     * index. The tone loop hard-codes 6, so the length must stay 6.
     */
    public static final String[] toneDescriptions = new String[]{"清脆木块", "利落鼓边", "明亮电子铃", "干净鼓棒", "实录响棒", "经典电子脉冲"};
    /**
     * Ten entries, matching the swatch indices 0 to 9 that the palette section builds.
     */
    public static final String[] colorNames = new String[]{"蓝色", "青色", "绿色", "紫色", "琥珀", "珊瑚", "玫瑰", "靛蓝", "天蓝", "石墨"};

    public final MainActivity activity;
    /**
     * Replaced on every build. addSectionHeader appends to whichever layout this holds, so it only
     * works after buildContent has created it.
     */
    public LinearLayout contentLayout;
    /**
     * Null until the first build, which is why buildContent treats a null view as scroll offset 0.
     */
    public ScrollView scrollView;
    public Switch lockScreenSwitch;
    /**
     * Cached once per build from the activity's clock. It decides which subtitles are shown and
     * whether tiles are enabled.
     */
    public boolean unlocked;

    /**
     * These four lists are cleared and refilled in build order. soundTiles and themeTiles line up
     * with tone and surface indices, and colorSwatches lines up with palette indices. styleTiles
     * follows ColorUtil.styleOrder positions, not style indices.
     */
    public final ArrayList soundTiles = new ArrayList();
    public final ArrayList styleTiles = new ArrayList();
    public final ArrayList themeTiles = new ArrayList();
    public final ArrayList colorSwatches = new ArrayList();
    public boolean switchSetFromCode;

    public SettingsDialog(MainActivity mainActivity) {
        super(mainActivity);
        activity = mainActivity;
        // Must run before any content is set. With no title bar, the custom header replaces it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Width 0 with weight 1 splits the row equally. Every cell except the last gets a 10 dp end
     * margin, so with count 3 only indices 0 and 1 have it and the row has no trailing gap.
     */
    public final LinearLayout.LayoutParams weightedParams(int index, int count, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.0F);
        if (index < count - 1) params.setMarginEnd(activity.dp(10.0F));
        return params;
    }

    /**
     * The font scale is clamped to at least 1, so small fonts never shrink a box below its base.
     * Base 60 at scale 1.3 gives dp(78); at scale 0.85 it stays dp(60).
     */
    public final int scaledDp(int base) {
        MainActivity activity = this.activity;
        float fontScale = Math.max(1.0F, activity.getResources().getConfiguration().fontScale);
        return activity.dp(fontScale * base);
    }

    /**
     * Font scales of 1.3 and above make the style and theme sections drop to fewer columns, and
     * make the sound section drop from 3 columns to 2.
     */
    public final boolean isLargeFont() {
        return activity.getResources().getConfiguration().fontScale >= 1.3;
    }

    /**
     * The glyph sits in a fixed 30 dp column, the title and optional subtitle take the remaining
     * width, and a chevron ends the row. A null subtitle is simply left out. The title becomes the
     * row's content description, and the click is routed through ClickAction carrying the given
     * action.
     */
    public final ToggleTile createActionRow(String title, String subtitle, String glyph, Runnable action) {
        MainActivity activity = this.activity;
        ToggleTile row = new ToggleTile(activity, 18.0F);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(activity.dp(18.0F), activity.dp(12.0F), activity.dp(18.0F), activity.dp(12.0F));
        row.addView(ColorUtil.textView(activity, glyph, 22.0F, false), new LinearLayout.LayoutParams(activity.dp(30.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout textColumn = new LinearLayout(activity);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.addView(ColorUtil.textView(activity, title, 16.0F, true));
        if (subtitle != null) {
            TextView subtitleText = ColorUtil.textView(activity, subtitle, 12.0F, false);
            subtitleText.setPadding(0, activity.dp(5.0F), 0, 0);
            subtitleText.setTextColor(ColorUtil.withAlpha(activity.textColor(), 0.5F));
            textColumn.addView(subtitleText);
        }
        row.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        row.addView(ColorUtil.textView(activity, "›", 25.0F, false));
        row.setContentDescription(title);
        row.setOnClickListener(new ClickAction(action, (byte) 1));
        return row;
    }

    /**
     * Converts the usable width from pixels to dp. For example, 1080 px at density 3 gives 360 dp.
     * The bounds are reread on every call.
     */
    public final float screenWidthDp() {
        MainActivity activity = this.activity;
        Rect bounds = activity.usableBounds();
        return bounds.width() / activity.getResources().getDisplayMetrics().density;
    }

    public final void buildContent() {
        // The offset must be captured before the scroll view is replaced below, or the rebuilt
        // sheet would jump back to the top.
        int scrollY = this.scrollView == null ? 0 : this.scrollView.getScrollY();
        // Without clearing, a rebuild would keep references to tiles from the discarded view tree.
        soundTiles.clear();
        styleTiles.clear();
        themeTiles.clear();
        colorSwatches.clear();
        MainActivity activity = this.activity;
        // A null clock counts as locked.
        unlocked = activity.clock != null && activity.clock.isUnlocked();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setColor(activity.backgroundColor());
        rootBackground.setCornerRadius(activity.dp(28.0F));
        root.setBackground(rootBackground);
        // Clips the header and scroll content to the 28 dp rounded corners of the background.
        root.setClipToOutline(true);

        FrameLayout header = new FrameLayout(activity);
        // The 76 dp header holds the grip 8 dp from the top, plus a 54 dp title band and the close
        // button, both at the bottom.
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(76.0F)));

        View grip = new View(activity);
        GradientDrawable gripBackground = new GradientDrawable();
        gripBackground.setColor(ColorUtil.withAlpha(activity.textColor(), 0.22F));
        gripBackground.setCornerRadius(activity.dp(3.0F));
        grip.setBackground(gripBackground);
        FrameLayout.LayoutParams gripParams = new FrameLayout.LayoutParams(activity.dp(34.0F), activity.dp(5.0F), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        gripParams.topMargin = activity.dp(8.0F);
        header.addView(grip, gripParams);

        TextView headerText = ColorUtil.textView(activity, "设置", 17.0F, true);
        headerText.setGravity(Gravity.CENTER);
        header.addView(headerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activity.dp(54.0F), Gravity.BOTTOM));

        TextView closeButton = ColorUtil.textView(activity, "×", 27.0F, false);
        closeButton.setTextColor(MainActivity.colorPalette[activity.palette]);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setContentDescription("关闭设置");
        closeButton.setBackground(ColorUtil.roundedBackground(activity, 22.0F, false));
        closeButton.setElevation(activity.dp(2.0F));
        closeButton.setOnClickListener(new ClickAction(this, (byte) 0));
        // Sets the size again in dp units, which ignore the user's font scale, so the glyph stays
        // inside the fixed 44 dp button.
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27.0F);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(activity.dp(44.0F), activity.dp(44.0F), Gravity.BOTTOM | Gravity.END);
        closeParams.setMarginEnd(activity.dp(20.0F));
        closeParams.bottomMargin = activity.dp(5.0F);
        header.addView(closeButton, closeParams);

        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 gives the scroll view all the height below the header.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(activity.dp(24.0F), activity.dp(12.0F), activity.dp(24.0F), activity.dp(28.0F));
        scrollView.addView(contentLayout);

        // Only locked users see this row, placed first. Its height uses a base of 120 on screens
        // under 320 dp and 78 otherwise. A 300 dp screen at font scale 1 gives dp(120).
        if (!unlocked) {
            // Uses the same TickTask tag as the invite row at the end of the sheet.
            ToggleTile unlockButton = createActionRow("接受朋友邀请，解锁完整设置", "首页节拍器可直接使用", "↗", new TickTask(activity, (byte) 2));
            contentLayout.addView(unlockButton, sectionParams(scaledDp(screenWidthDp() < 320.0F ? 120 : 78), 28));
            unlockButton.setContentDescription("输入邀请码，接受朋友邀请，解锁完整设置");
        }

        addSectionHeader("播放", null);
        ToggleTile lockRow = new ToggleTile(activity, 18.0F);
        lockRow.setOrientation(LinearLayout.HORIZONTAL);
        lockRow.setGravity(Gravity.CENTER_VERTICAL);
        lockRow.setPadding(activity.dp(18.0F), activity.dp(14.0F), activity.dp(18.0F), activity.dp(14.0F));
        // The row itself takes no taps or focus, so only the switch responds.
        lockRow.setClickable(false);
        lockRow.setFocusable(false);

        LinearLayout lockText = new LinearLayout(activity);
        lockText.setOrientation(LinearLayout.VERTICAL);
        lockText.addView(ColorUtil.textView(activity, "锁屏继续打拍", 16.0F, true));
        TextView lockSubtitle = ColorUtil.textView(activity, unlocked ? "锁屏后可继续打拍，并从锁屏暂停或继续。" : "用免费邀请码解锁后可开启。", 12.0F, false);
        lockSubtitle.setTextColor(ColorUtil.withAlpha(activity.textColor(), 0.52F));
        lockSubtitle.setPadding(0, activity.dp(5.0F), activity.dp(8.0F), 0);
        lockText.addView(lockSubtitle);
        lockRow.addView(lockText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));

        lockScreenSwitch = new Switch(activity);
        lockScreenSwitch.setContentDescription("锁屏继续打拍");
        // Starts checked only when a session exists and its state reports ready.
        lockScreenSwitch.setChecked(activity.session != null && activity.session.state.isReady());
        lockScreenSwitch.setEnabled(unlocked);
        // The listener is attached after setChecked, so setting the initial value does not fire
        // it.
        lockScreenSwitch.setOnCheckedChangeListener(new BackgroundToggleListener(this));
        lockRow.addView(lockScreenSwitch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, activity.dp(48.0F)));
        contentLayout.addView(lockRow, sectionParams(LinearLayout.LayoutParams.WRAP_CONTENT, 28));

        addSectionHeader("音色", unlocked ? "轻点选择并试听" : "解锁后可试听");
        // Columns: 1 below 240 dp; 2 for a large font or a width below 320 dp; otherwise 3. A 360
        // dp screen at scale 1.0 gets 3 columns, and at scale 1.3 it gets 2.
        int soundColumns = screenWidthDp() < 240.0F ? 1 : (!isLargeFont() && !(screenWidthDp() < 320.0F) ? 3 : 2);
        // This is the ceiling of 6 tones divided by the column count: 3 columns give 2 rows, 2
        // give 3, and 1 gives 6.
        for (int row = 0; row < (6 + soundColumns - 1) / soundColumns; ++row) {
            LinearLayout rowLayout = createRowLayout();
            for (int col = 0; col < soundColumns; ++col) {
                // Row-major position. With 3 columns, row 1 column 2 gives tone 5.
                final int toneIndex = row * soundColumns + col;
                if (toneIndex >= 6) break;
                ToggleTile tile = new ToggleTile(activity, 16.0F);
                tile.setPadding(activity.dp(10.0F), activity.dp(10.0F), activity.dp(10.0F), activity.dp(10.0F));
                tile.setChecked(activity.tone == toneIndex);
                tile.setEnabled(unlocked);
                tile.setContentDescription(PercussionPlayer.SAMPLE_NAMES[toneIndex] + "，" + toneDescriptions[toneIndex]);
                LinearLayout tileContent = createRowLayout();
                tileContent.setGravity(Gravity.CENTER_VERTICAL);
                TextView label = ColorUtil.textView(activity, PercussionPlayer.SAMPLE_NAMES[toneIndex], 14.0F, true);
                label.setSingleLine(true);
                // The tile's content description already holds the name and description, so the
                // label would be read twice.
                label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                tileContent.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                // The check glyph is added only on the tile of the current tone. The ✓ is hidden
                // from accessibility, and the checked state is set on the tile itself.
                if (activity.tone == toneIndex) {
                    TextView check = ColorUtil.textView(activity, "✓", 10.0F, true);
                    check.setTextColor(MainActivity.colorPalette[activity.palette]);
                    check.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    tileContent.addView(check);
                }
                tile.addView(tileContent);
                TextView description = ColorUtil.textView(activity, toneDescriptions[toneIndex], 9.0F, false);
                description.setSingleLine(true);
                description.setTextColor(ColorUtil.withAlpha(activity.textColor(), 0.52F));
                LinearLayout.LayoutParams descLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                descLayout.topMargin = activity.dp(5.0F);
                tile.addView(description, descLayout);
                description.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // The listener's last argument picks the kind of setting: 0 for tones here, 1 for
                // swatches, 2 for styles and 3 for themes. Each listener carries the index it
                // applies.
                tile.setOnClickListener(new ModeClickListener(this, toneIndex, (byte) 0));
                soundTiles.add(tile);
                rowLayout.addView(tile, weightedParams(col, soundColumns, scaledDp(60)));
            }
            // The last row gets a 28 dp gap before the next section, and inner rows get 10 dp.
            // With 3 columns, row 1 is the last.
            contentLayout.addView(rowLayout, sectionParams(LinearLayout.LayoutParams.WRAP_CONTENT, row == (6 + soundColumns - 1) / soundColumns - 1 ? 28 : 10));
        }

        addSectionHeader("主题色", null);
        ToggleTile paletteRow = new ToggleTile(activity, 18.0F);
        paletteRow.setClickable(false);
        paletteRow.setFocusable(false);
        // Fits 44 dp per swatch after subtracting 48 dp, clamped to between 1 and 5 columns. At
        // 360 dp, 312/44 truncates to 7, which is clamped to 5. At 200 dp, 152/44 gives 3.
        int paletteColumns = Math.max(1, Math.min(5, (int) ((screenWidthDp() - 48.0F) / 44.0F)));
        // 5 columns give 2 full rows. 3 columns give 4 rows, and the last holds one swatch and two
        // fillers.
        for (int row = 0; row < (10 + paletteColumns - 1) / paletteColumns; ++row) {
            LinearLayout rowLayout = createRowLayout();
            for (int col = 0; col < paletteColumns; ++col) {
                int index = row * paletteColumns + col;
                if (index < 10) {
                    CheckableDotView dot = new CheckableDotView(this, index);
                    dot.setEnabled(unlocked);
                    dot.setOnClickListener(new ModeClickListener(this, index, (byte) 1));
                    colorSwatches.add(dot);
                    rowLayout.addView(dot, new LinearLayout.LayoutParams(0, activity.dp(56.0F), 1.0F));
                } else {
                    // An empty view with the same weight keeps the swatches in a partial last row
                    // as wide as, and aligned with, the columns above.
                    rowLayout.addView(new View(activity), new LinearLayout.LayoutParams(0, activity.dp(56.0F), 1.0F));
                }
            }
            paletteRow.addView(rowLayout);
        }
        contentLayout.addView(paletteRow, sectionParams(LinearLayout.LayoutParams.WRAP_CONTENT, 28));

        addSectionHeader("节拍器样式", "光影随拍");
        // The style section shows 2 or 4 columns, so there are 2 rows or 1. In both cases row
        // times columns plus column covers positions 0 to 3 of ColorUtil.styleOrder exactly.
        int styleColumns = isLargeFont() || (screenWidthDp() < 320.0F) ? 2 : 4;
        for (int row = 0; row < 4 / styleColumns; ++row) {
            LinearLayout rowLayout = createRowLayout();
            for (int col = 0; col < styleColumns; ++col) {
                // Maps the display position to a style index. Selection, labels and the click
                // listener use the style index, not the position.
                int styleIndex = ColorUtil.styleOrder[row * styleColumns + col];
                ToggleTile tile = new ToggleTile(activity, 12.0F);
                tile.setChecked(activity.style == styleIndex);
                tile.setEnabled(unlocked);
                tile.setContentDescription(ColorUtil.styleNames[styleIndex]);
                tile.addView(new StylePreviewView(this, styleIndex, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(44.0F)));
                TextView label = ColorUtil.textView(activity, ColorUtil.styleNames[styleIndex], 12.0F, false);
                label.setGravity(Gravity.CENTER);
                label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                tile.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledDp(28)));
                tile.setOnClickListener(new ModeClickListener(this, styleIndex, (byte) 2));
                styleTiles.add(tile);
                rowLayout.addView(tile, weightedParams(col, styleColumns, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            contentLayout.addView(rowLayout, sectionParams(LinearLayout.LayoutParams.WRAP_CONTENT, row == 4 / styleColumns - 1 ? 28 : 8));
        }

        addSectionHeader("界面", null);
        String[] themeLabels = new String[]{"霁月银灰", "曜石深空", "跟随系统"};
        // 1 column gives 3 rows and 3 columns give 1 row. In both cases the index runs 0 to 2 and
        // matches the activity's surface value.
        int themeColumns = isLargeFont() || (screenWidthDp() < 320.0F) ? 1 : 3;
        for (int row = 0; row < 3 / themeColumns; ++row) {
            LinearLayout rowLayout = createRowLayout();
            for (int col = 0; col < themeColumns; ++col) {
                int index = row * themeColumns + col;
                ToggleTile tile = new ToggleTile(activity, 16.0F);
                tile.setGravity(Gravity.CENTER);
                tile.setChecked(activity.surface == index);
                tile.setEnabled(unlocked);
                tile.setContentDescription(themeLabels[index]);
                tile.addView(new StylePreviewView(this, index, true), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(50.0F)));
                TextView label = ColorUtil.textView(activity, themeLabels[index], 13.0F, false);
                label.setGravity(Gravity.CENTER);
                label.setSingleLine(true);
                // The selected theme's label is tinted with the current palette color. Other
                // labels use the normal text color.
                label.setTextColor(activity.surface == index ? MainActivity.colorPalette[activity.palette] : activity.textColor());
                label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                tile.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tile.setOnClickListener(new ModeClickListener(this, index, (byte) 3));
                themeTiles.add(tile);
                rowLayout.addView(tile, weightedParams(col, themeColumns, scaledDp(94)));
            }
            contentLayout.addView(rowLayout, sectionParams(LinearLayout.LayoutParams.WRAP_CONTENT, row == 3 / themeColumns - 1 ? 28 : 10));
        }

        // Uses the same invite action as the unlock row at the top. The about row below uses a
        // string resource for its title.
        contentLayout.addView(createActionRow("免费邀请", null, "↗", new TickTask(activity, (byte) 2)), sectionParams(scaledDp(56), 20));
        contentLayout.addView(createActionRow(activity.getString(R.string.about_synco), null, "ⓘ", new TickTask(activity, (byte) 3)), sectionParams(scaledDp(56), 0));

        // Replaces any previous content tree, so a rebuild shows fresh state without recreating
        // the dialog.
        setContentView(root);
        updateWindowLayout();
        // Posting delays the scroll until the new content has been laid out. Scrolling now would
        // be clamped to 0 because the content has no measured height yet.
        scrollView.post(new ScrollRestorer(this, scrollY));
    }

    /**
     * Caps the width at 650 dp once the usable width reaches 700 dp; below that it fills the
     * width. The height is 94% of the usable height. For example, 1600 px at density 2 is 800 dp,
     * which gives a width of 1300 px offset 150 px from the left edge of the bounds.
     */
    public final void updateWindowLayout() {
        MainActivity activity = this.activity;
        Rect bounds = activity.usableBounds();
        int screenWidth = bounds.width();
        int screenHeight = bounds.height();
        int maxWidthDp = 650;
        int screenWidthDp = (int) (screenWidth / activity.getResources().getDisplayMetrics().density);
        int width = screenWidthDp >= 700 ? activity.dp(maxWidthDp) : screenWidth;
        int height = (int) (screenHeight * 0.94);
        getWindow().setLayout(width, height);
        // With START|TOP gravity, x and y act as absolute offsets from the top-left corner. That
        // lets the code center the sheet horizontally and place its bottom edge on the bottom of
        // the usable bounds.
        getWindow().setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = bounds.left + (screenWidth - width) / 2;
        params.y = bounds.top + (screenHeight - height);
        getWindow().setAttributes(params);
        getWindow().setNavigationBarColor(activity.backgroundColor());
        // On light themes, the light-bar flags make the system bar icons dark. On dark themes, 0
        // clears those flags.
        getWindow().getDecorView().setSystemUiVisibility(activity.isDarkTheme() ? 0 : View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Turning off child clipping lets tiles draw past the row's bounds.
     */
    public final LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setClipChildren(false);
        return layout;
    }

    /**
     * The title takes the remaining width and the optional subtitle sits after it at the end. The
     * header is appended to the current contentLayout with a 12 dp gap below.
     */
    public final void addSectionHeader(String title, String subtitle) {
        LinearLayout header = createRowLayout();
        header.setGravity(Gravity.CENTER_VERTICAL);
        MainActivity activity = this.activity;
        header.addView(ColorUtil.textView(activity, title, 15.0F, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        if (subtitle != null) {
            TextView subtitleText = ColorUtil.textView(activity, subtitle, 12.0F, false);
            subtitleText.setTextColor(ColorUtil.withAlpha(activity.textColor(), 0.48F));
            header.addView(subtitleText);
        }
        contentLayout.addView(header, sectionParams(LinearLayout.LayoutParams.WRAP_CONTENT, 12));
    }

    /**
     * The height is used as given, so callers pass pixels that are already converted, such as
     * scaledDp results, or a LayoutParams constant. Only the bottom margin is converted from dp
     * here.
     */
    public final LinearLayout.LayoutParams sectionParams(int height, int bottomMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        MainActivity activity = this.activity;
        params.topMargin = activity.dp(0.0F);
        params.bottomMargin = activity.dp(bottomMarginDp);
        return params;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the rounded root is drawn, over a light 0.22
        // dim.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.22F);
        buildContent();
    }

    @Override
    public final void show() {
        super.show();
        updateWindowLayout();
    }
}
