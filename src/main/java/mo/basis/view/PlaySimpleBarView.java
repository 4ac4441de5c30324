/*
 * Shows a playback bar whose seek bar counts whole seconds, with a start-time label that follows
 * the thumb and an end-time label for the total. Callers pass milliseconds to setDuration and
 * setCurrTimes, which divide by 1000 before touching the seek bar. Each progress change then
 * formats the start label as hh:mm:ss and moves it along the bar by its left margin. setWidth
 * resizes the whole bar and gives the seek bar whatever width the end label leaves.
 */
package mo.basis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import core.app.manager.AppContext;

import mo.basis.activity.R;
import app.basis.util.DensityUtil;
import app.basis.util.Logger;

public class PlaySimpleBarView extends RelativeLayout {
    // 用户拖动的进度条
    private SeekBar seekBar;
    // 开始的时间 结束的时间
    private TextView startTimeView, endTimeView;


    public PlaySimpleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_simpleplaybar, this);
        initViews();
    }

    /**
     * 格式化时间
     */
    private String formatTime(long time) {
        // Splits milliseconds into hours, minutes and seconds within one day, because whole days
        // are taken off first. Example: 3725000 gives hour 1, mins 2 and sec 5, returned as
        // "01:02:05".
        int msPerDay = 24 * 60 * 60 * 1000;
        long day = time / msPerDay;
        long temp = time - (day * msPerDay);
        int msPerHour = 60 * 60 * 1000;
        long hour = temp / msPerHour;
        temp -= (hour * msPerHour);
        int msPerMin = 60 * 1000;
        long mins = temp / msPerMin;
        temp -= (mins * msPerMin);
        int msPerSec = 1000;
        long sec = temp / msPerSec;

        // Values under 10 get a leading zero and larger ones are used as they are, so each part
        // comes out as, for example, "07" or "12".
        String ihrs = new StringBuilder().append(hour < 10 ? "0" + hour : ""
                + hour).toString();
        String imis = new StringBuilder().append(mins < 10 ? "0" + mins : ""
                + mins).toString();
        String isis = new StringBuilder().append(sec < 10 ? "0" + sec : ""
                + sec).toString();
        return ihrs + ":" + imis + ":" + isis;
    }

    /**
     * Must run after the layout has been inflated into this view, since each lookup searches the
     * inflated children; the constructor calls it right after inflate.
     */
    public void initViews() {
        seekBar = (SeekBar) findViewById(R.id.sb_playSeekBar);
        seekBar.setFocusable(false);
        startTimeView = (TextView) findViewById(R.id.tv_play_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_play_end_time);
        seekBar.setFadingEdgeLength(AppContext.getInstance().getConfig().getFadingEdgeMillis() / 1000);
        Logger.debug(PlaySimpleBarView.class.getName(), "构造PlaySimpleBarView成功!");
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 leaves the start label's text and position as they were. Progress is in
            // seconds, so it is scaled back to milliseconds before formatTime.
            if (progress > 0 && progress <= seekBar.getMax()) {
                startTimeView.setText(formatTime(seekBar.getProgress() * 1000));
                // Places the label at the thumb's share of the bar width: width 600, max 300 and
                // progress 150 give x = 300.
                int x = (int) (1f * seekBar.getWidth() / seekBar.getMax() * seekBar.getProgress());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startTimeView.getLayoutParams();
                layoutParams.leftMargin = x;
                startTimeView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * 设置当前播放时间
     *
     * @param playTimes 时间值 单位毫秒
     */
    public void setCurrTimes(long playTimes) {
        // Truncates to whole seconds: 90500 ms sets progress 90.
        seekBar.setProgress((int) (playTimes / 1000L));
    }

    public void setDuration(long max) {
        Logger.debug(PlaySimpleBarView.class.getName(), "setDuration()");
        // The seek bar maximum is in seconds, while the end label is formatted from the full
        // millisecond value.
        seekBar.setMax((int) (max / 1000L));
        endTimeView.setText(formatTime(max));
    }

    /**
     * Takes seconds directly, unlike setCurrTimes.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setWidth(int width) {
        Logger.debug(PlaySimpleBarView.class.getName(), "setWidth()");
        // Both casts assume this view sits in a RelativeLayout and the seek bar in a LinearLayout.
        // If either cast fails, the exception is only logged, and a width already applied to this
        // view stays.
        try {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
            rlp.width = DensityUtil.toPx(width);
            this.setLayoutParams(rlp);
            LinearLayout.LayoutParams bparams = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
            // Reads the end label's width as set in its layout params, not its measured width, and
            // subtracts it from the converted total.
            int endTimeWidth = endTimeView.getLayoutParams().width;
            bparams.width = DensityUtil.toPx(width) - endTimeWidth;
            seekBar.setLayoutParams(bparams);
            Logger.debug(getClass().getName(), "seekBar width=" + seekBar.getLayoutParams().width + ",text_endtime width=" + endTimeWidth);
            Logger.debug(getClass().getName(), "seekBar height=" + seekBar.getLayoutParams().height);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(PlaySimpleBarView.class.getName(), e.getMessage());
        }
    }
}
