/*
 * Shows six air-pollutant readings (PM10, PM2.5, O3, NO2, SO, CO) as a two-row grid of icon, value
 * and label columns, and stays hidden until usable data arrives. The constructor builds every view
 * once through initViews, which calls createColumn for each cell and then removes the children
 * from accessibility. updateData is the only public way to change content. It decides visibility,
 * tints each icon through getLevelColor and setIconTint, and writes the value texts. It then
 * rebuilds one spoken description for the whole view through updateContentDescription, which reads
 * back the icons and values just set.
 */
package com.coloros.weather.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.support.v4.graphics.drawable.DrawableCompat;

import com.coloros.weather.R;
import com.coloros.weather.helper.WeatherInfoDescriptor;
import com.coloros.weather.citydata.WeatherCompatUtils;
import com.coloros.weather.util.DebugLog;
import com.coloros.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * 空气质量详情视图
 */
public class AirDetailView extends RelativeLayout {

    /**
     * icon
     */
    private ImageView pm10Icon, pm25Icon, o3Icon,
            no2Icon, soIcon, coIcon;

    /**
     * value
     */
    private TextView pm10Value, pm25Value, o3Value,
            no2Value, soValue, coValue;

    /**
     * Caption shown under each value; kept as fields so hideChildrenFromAccessibility can reach
     * them.
     */
    private TextView pm10Label, pm25Label, o3Label,
            no2Label, soLabel, coLabel;

    /**
     * Label strings read from resources; they are assigned and used only inside initViews, where
     * O3 and NO2 also get size spans.
     */
    private String pm10Text, pm25Text, o3Text,
            no2Text, soText, coText;

    /**
     * Starts GONE, so nothing shows until updateData sees a positive average AQI on a service that
     * is not the old one.
     */
    public AirDetailView(Context context) {
        super(context);
        // 默认隐藏
        setVisibility(View.GONE);
        // Centers the two row layouts horizontally inside this RelativeLayout.
        setGravity(Gravity.CENTER_HORIZONTAL);
        initViews(context);
    }

    private void initViews(Context context) {
        Resources resources = getResources();
        // dp9 is the start margin of both rows; dp8 is the top margin of each bottom-row column.
        int dp9 = resources.getDimensionPixelSize(R.dimen.M9);
        int dp8 = resources.getDimensionPixelSize(R.dimen.M8);

        int leftMargin = resources.getDimensionPixelSize(R.dimen.airdetail_margin_left);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.airdetail_margin_right);
        int bottomMargin = resources.getDimensionPixelSize(R.dimen.airdetail_margin_bottom);

        // All six icons start with the same drawable; setIconTint later replaces each one with its
        // own tinted copy.
        pm10Icon = new ImageView(context);
        pm10Icon.setImageDrawable(context.getDrawable(R.drawable.air_quality_divider));
        pm25Icon = new ImageView(context);
        pm25Icon.setImageDrawable(context.getDrawable(R.drawable.air_quality_divider));
        o3Icon = new ImageView(context);
        o3Icon.setImageDrawable(context.getDrawable(R.drawable.air_quality_divider));
        no2Icon = new ImageView(context);
        no2Icon.setImageDrawable(context.getDrawable(R.drawable.air_quality_divider));
        soIcon = new ImageView(context);
        soIcon.setImageDrawable(context.getDrawable(R.drawable.air_quality_divider));
        coIcon = new ImageView(context);
        coIcon.setImageDrawable(context.getDrawable(R.drawable.air_quality_divider));

        pm10Label = new TextView(context);
        pm10Text = context.getString(R.string.string_air_quality_pm10);
        pm10Label.setText(pm10Text);
        // The spoken name goes on the icon, not the label, because updateContentDescription reads
        // it back from the icon.
        pm10Icon.setContentDescription(context.getString(
                R.string.string_air_quality_pm10_talkback));

        pm25Label = new TextView(context);
        pm25Text = context.getString(R.string.string_air_quality_pm25);
        pm25Label.setText(pm25Text);
        pm25Icon.setContentDescription(context.getString(
                R.string.string_air_quality_pm25_talkback));

        o3Label = new TextView(context);
        o3Text = context.getString(R.string.string_air_quality_O3);
        SpannableStringBuilder o3StrBuilder = new SpannableStringBuilder();
        o3StrBuilder.append(o3Text);
        // Halves the size of the character at index 1 only; the string needs at least two
        // characters or setSpan throws IndexOutOfBoundsException.
        o3StrBuilder.setSpan(new RelativeSizeSpan(0.5f), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        o3Label.setText(o3StrBuilder);
        o3Icon.setContentDescription(context.getString(
                R.string.string_air_quality_O3_talkback));

        no2Label = new TextView(context);
        no2Text = context.getString(R.string.string_air_quality_NO2);
        SpannableStringBuilder no2StrBuilder = new SpannableStringBuilder();
        no2StrBuilder.append(no2Text);
        // Same as for O3 but on index 2, so the NO2 string needs at least three characters.
        no2StrBuilder.setSpan(new RelativeSizeSpan(0.5f), 2, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        no2Label.setText(no2StrBuilder);
        no2Icon.setContentDescription(context.getString(
                R.string.string_air_quality_NO2_talkback));

        soLabel = new TextView(context);
        soText = context.getString(R.string.string_air_quality_SO);
        soLabel.setText(soText);
        soIcon.setContentDescription(context.getString(
                R.string.string_air_quality_SO_talkback));

        coLabel = new TextView(context);
        coText = context.getString(R.string.string_air_quality_CO);
        coLabel.setText(coText);
        coIcon.setContentDescription(context.getString(
                R.string.string_air_quality_CO_talkback));

        // The top row needs an id so the bottom row can be placed BELOW it; generateViewId gives
        // one that does not clash with resource ids.
        int headerId = View.generateViewId();

        LayoutParams rl1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rl1.leftMargin = dp9;
        {
            RelativeLayout headerLayout = new RelativeLayout(context);
            headerLayout.setId(headerId);
            addView(headerLayout, rl1);

            pm10Value = new TextView(context);
            pm25Value = new TextView(context);
            o3Value = new TextView(context);

            LayoutParams rl11 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl11.leftMargin = leftMargin;
            // The three columns are pinned to start (with leftMargin), center and end (with
            // rightMargin), which spreads them across the row; the bottom row repeats this
            // pattern.
            rl11.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            headerLayout.addView(createColumn(context, pm10Icon, pm10Value, pm10Label), rl11);


            LayoutParams rl12 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl12.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            headerLayout.addView(createColumn(context, pm25Icon, pm25Value, pm25Label), rl12);


            LayoutParams rl13 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl13.rightMargin = rightMargin;
            rl13.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            headerLayout.addView(createColumn(context, o3Icon, o3Value, o3Label), rl13);
        }

        LayoutParams rl2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rl2.leftMargin = dp9;
        // Without this rule both rows would overlap at the top of the parent.
        rl2.addRule(RelativeLayout.BELOW, headerId);
        {
            RelativeLayout footLayout = new RelativeLayout(context);
            this.addView(footLayout, rl2);

            no2Value = new TextView(context);
            soValue = new TextView(context);
            coValue = new TextView(context);

            LayoutParams rl21 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl21.leftMargin = leftMargin;
            // dp8 separates this row from the one above, and bottomMargin pads the bottom of the
            // whole view.
            rl21.topMargin = dp8;
            rl21.bottomMargin = bottomMargin;
            rl21.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            footLayout.addView(createColumn(context, no2Icon, no2Value, no2Label), rl21);


            LayoutParams rl22 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl22.topMargin = dp8;
            rl22.bottomMargin = bottomMargin;
            rl22.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            footLayout.addView(createColumn(context, soIcon, soValue, soLabel), rl22);

            LayoutParams rl23 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rl23.rightMargin = rightMargin;
            rl23.topMargin = dp8;
            rl23.bottomMargin = bottomMargin;
            rl23.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            footLayout.addView(createColumn(context, coIcon, coValue, coLabel), rl23);
        }


        // Any exception while marking children is printed and swallowed, so construction still
        // finishes.
        try {
            //无障碍处理，content_description
            hideChildrenFromAccessibility();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 外部更新数据的入口
     *
     * @param data WeatherInfo value
     */
    public void updateData(WeatherInfoDescriptor data) {
        // A null descriptor leaves everything unchanged, including visibility.
        if (data == null) {
            return;
        }
        DebugLog.debug("AirDetailView", "(data.getAQI() <= 0)?"
                + (data.getAvgAqi() <= 0));
        // Example: an average AQI of 0 on a new service hides the view and returns before any
        // value is touched, so the hidden views keep their old readings.
        if(!WeatherCompatUtils.isOldService() && data.getAvgAqi() > 0){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.GONE);
            return;
        }

        String strCo = data.getAqiCo();
        String strNo2 = data.getAqiNo2();
        String strO3 = data.getAqiO3();
        String strPm10 = data.getAqiPm10();
        String strPm25 = data.getAvgPm25();
        String strSo = data.getAqiSo();

        // Parsing runs co, no2, o3, pm10, pm25, so; the first string that is null or not an
        // integer throws, and icons after it keep their previous tint, while the texts below are
        // still set from the raw strings.
        try {
            int co = Integer.parseInt(strCo);
            setIconTint(coIcon, getLevelColor(co));
            int no2 = Integer.parseInt(strNo2);
            setIconTint(no2Icon, getLevelColor(no2));
            int o3 = Integer.parseInt(strO3);
            setIconTint(o3Icon, getLevelColor(o3));
            int pm10 = Integer.parseInt(strPm10);
            setIconTint(pm10Icon, getLevelColor(pm10));
            int pm25 = Integer.parseInt(strPm25);
            setIconTint(pm25Icon, getLevelColor(pm25));
            int so = Integer.parseInt(strSo);
            setIconTint(soIcon, getLevelColor(so));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Texts must be set before updateContentDescription, which reads them back.
        pm10Value.setText(strPm10);
        pm25Value.setText(strPm25);
        o3Value.setText(strO3);
        no2Value.setText(strNo2);
        soValue.setText(strSo);
        coValue.setText(strCo);

        updateContentDescription();
    }

    /**
     * Builds one cell: a vertical LinearLayout holding a horizontal row of icon and value, with
     * the label below it. Value and label get their colour and size, scaled by the font scale
     * through WeatherUtils.setScaledTextSize, and the value is bold. The returned column carries
     * wrap-content params, which the caller replaces by passing its own params to addView.
     */
    private LinearLayout createColumn(Context context, ImageView icon, TextView value,
            TextView label) {
        // 默认属性设置
        // value
        Resources resources = getResources();
        value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        value.setTextColor(WeatherUtils.getColorCompat(context, R.color.C19));
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.TD07));
        float fontScale = getResources().getConfiguration().fontScale;
        WeatherUtils.setScaledTextSize(value, fontScale, 2);
        value.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // label
        label.setTextColor(WeatherUtils.getColorCompat(context, R.color.C17));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.TD03));
        WeatherUtils.setScaledTextSize(label, fontScale, 2);

        LinearLayout valueRow = new LinearLayout(context);
        valueRow.setOrientation(LinearLayout.HORIZONTAL);
        valueRow.setGravity(Gravity.CENTER);
        // These are plain pixels; the value gets a fixed 153px width, so a longer reading wraps
        // instead of widening the column.
        icon.setPadding(0, 0 ,13,0);
        valueRow.addView(icon);
        valueRow.addView(value, new RelativeLayout.LayoutParams(153, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(valueRow);
        label.setPaddingRelative(19, 0, 0, 0);
        column.addView(label);

        column.setLayoutParams(columnParams);
        return column;
    }

    /**
     * 根据传入的颜色值，设置图标颜色
     *
     * @param imageView 要设置的图标
     * @param color 要设置的颜色值
     */
    private void setIconTint(ImageView imageView, int color) {
        // Each call starts from a fresh copy of the resource, wraps it in a StateListDrawable with
        // the same image for every state, then tints a mutated copy so the tint does not spread to
        // other users of that resource.
        Drawable originalDrawable = mContext.getDrawable(R.drawable.air_quality_divider);
        int[] colorValues = new int[]{color, color, color};
        // For an opaque colour this lowers only the alpha byte: 0xFF40DBB1 becomes 0x8F40DBB1.
        // Entries 0 and 1 get this faded colour, and entry 2, the empty state set, keeps the full
        // colour.
        colorValues[0] = colorValues[0] - 0x70000000;
        colorValues[1] = colorValues[0];
        final int[][] state = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_pressed}, new int[]{}};
        // ColorStateList takes the first matching entry, so pressed gets the faded colour and
        // every other state falls through to the empty set.
        ColorStateList colorStateList = new ColorStateList(state, colorValues);

        // 新建selector，重新构建
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(state[0], originalDrawable);
        stateDrawable.addState(state[1], originalDrawable);
        stateDrawable.addState(state[2], originalDrawable);

        Drawable.ConstantState constantState = stateDrawable.getConstantState();

        // Uses a new drawable from the constant state when one exists, otherwise the list itself;
        // mutate keeps the tint local.
        Drawable d = DrawableCompat.wrap(constantState == null ? stateDrawable : constantState.newDrawable()).mutate();
        DrawableCompat.setTintList(d, colorStateList);
        imageView.setImageDrawable(d);
    }

    /**
     * 通过AQI 返回影响等级的颜色
     *
     * @param aqi 要通过AQI获取的值
     * @return color 通过AQI获取的颜色
     */
    private int getLevelColor(int aqi) {
        // Example: 120 fails the first two tests and passes aqi <= 150, giving 0xFFFFA323; any
        // value up to 50, including zero or negative, gives the first colour, and anything above
        // 150 gives the last.
        int color;
        // 0   - 50   优
        // 51  - 100  良
        // 101 - 150  轻度污染
        // 150 以上    污染较重
        if (aqi <= 50) {
            //绿色
            color = 0xFF40DBB1;
        } else if (aqi > 50 && aqi <= 100) {
            color = 0xFF4CDC45;
        } else if (aqi > 100 && aqi <= 150) {
            //黄色
            color = 0xFFFFA323;
        } else {
            //红色
            color = 0xFFFF7522;
        }
        return color;
    }

    /* 将每个子控件都设置为对无障碍不重要，由本控件统一提供ContentDescription
     */
    private void hideChildrenFromAccessibility() {
        // Every icon, value and label is excluded, so a screen reader announces the whole grid
        // once, through this view's own description.
        pm10Label.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pm25Label.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        o3Label.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        no2Label.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        soLabel.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        coLabel.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        pm10Icon.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pm10Value.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pm25Icon.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pm25Value.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        o3Icon.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        o3Value.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        no2Icon.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        no2Value.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        soIcon.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        soValue.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        coIcon.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        coValue.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        this.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private void updateContentDescription() {
        // ArrayList.toString joins the items with ", " inside brackets, so the spoken text reads
        // like [pm10 name, 35, pm25 name, 20, ...] in grid order.
        ArrayList<Object> talkbackList = new ArrayList<>();
        talkbackList.add(pm10Icon.getContentDescription());
        talkbackList.add(pm10Value.getText());
        talkbackList.add(pm25Icon.getContentDescription());
        talkbackList.add(pm25Value.getText());
        talkbackList.add(o3Icon.getContentDescription());
        talkbackList.add(o3Value.getText());
        talkbackList.add(no2Icon.getContentDescription());
        talkbackList.add(no2Value.getText());
        talkbackList.add(soIcon.getContentDescription());
        talkbackList.add(soValue.getText());
        talkbackList.add(coIcon.getContentDescription());
        talkbackList.add(coValue.getText());
        this.setContentDescription(talkbackList.toString());
    }
}
