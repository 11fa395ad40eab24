/*
 * Shows a balance slider, sends its value to the remote and mirrors the balance the remote
 * reports. onCreate sets the bar from the shared DataManager.balanceValue, registers a Handler so
 * a balance-info reply can move the bar, and then asks the remote for the current value. The label
 * reads right/left, where left is the bar's progress and right is 100 minus it. A five-second
 * countdown closes the activity. Touching the bar cancels the countdown, and releasing the bar or
 * tapping reset starts it again.
 */
package com.braverex.soundeffect;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;

public class DialogBalance extends Activity {

    /**
     * Seconds the dialog stays open untouched; the timer gets this times 1000 ms, with a 1000 ms
     * tick.
     */
    public static final int SECOND_DELAY = 5;
    private TextView currentValueTextView;
    private TextView resetBalanceTextView;
    private SeekBar balanceSeekBar;
    private LanguageManager languageManager;
    private ShowDialogTimer showDialogTimer;
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_balance_layout);

        currentValueTextView = (TextView) findViewById(R.id.progressText);
        resetBalanceTextView = (TextView) findViewById(R.id.resetBalanceTextView);
        balanceSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
        languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();
        showDialogTimer = new ShowDialogTimer(SECOND_DELAY * 1000, 1000);
        showDialogTimer.start();

        /**
         * Receive balance value updates from remote
         * */
        messageHandler = getMessageHandler();
        // The handler is registered before remoteGetBalance at the end of onCreate, so the reply
        // can reach it.
        InitActivity.SYSTEM_MANAGER.getHandlerManager().setBalanceHandler(messageHandler);

        balanceSeekBar.setMax(100);
        balanceSeekBar.setProgress(DataManager.balanceValue);
        int leftRate = balanceSeekBar.getProgress();
        int rightRate = balanceSeekBar.getMax() - balanceSeekBar.getProgress();
        // Example: a stored balance of 30 sets progress 30 and shows "70/30".
        currentValueTextView.setText(rightRate + "/" + leftRate);

        resetBalanceTextView.setText(languageManager.getValueKey(R.string.balance_default));

        resetBalanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset centres the bar at 50, shows "50/50", sends the value to the remote at
                // once and restarts the 5 s countdown.
                int leftRate = 50;
                int rightRate = balanceSeekBar.getMax() - leftRate;
                balanceSeekBar.setProgress(leftRate);
                InitActivity.REMOTE_MANAGER.remoteSetBalance(balanceSeekBar.getProgress());
                currentValueTextView.setText(rightRate + "/" + leftRate);
                showDialogTimer.start();
            }
        });

        balanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the bar sends a value to the remote, so the positions passed
                // during a drag are not sent.
                showDialogTimer.start();
                InitActivity.REMOTE_MANAGER.remoteSetBalance(balanceSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancelling while the finger is down keeps the dialog open however long the drag
                // lasts.
                showDialogTimer.cancel();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A value set by the remote's reply keeps the auto-close timer running.
                if (fromUser) {
                    showDialogTimer.cancel();
                }
                // The label is recomputed on every change, whether it comes from the user or from
                // the remote's reply.
                int leftRate = balanceSeekBar.getProgress();
                int rightRate = balanceSeekBar.getMax() - leftRate;
                currentValueTextView.setText(rightRate + "/" + leftRate);
            }
        });
        InitActivity.REMOTE_MANAGER.remoteGetBalance();
    }

    /**
     * Handler(Callback) binds to the looper of the thread that creates it, here the UI thread, so
     * handleMessage may touch the seek bar.
     */
    private Handler getMessageHandler() {
        return new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageManager.UPDATE_BALANCE:
                        Log.e("MESSAGE", "BALANCE");
                        // Uses the value that the network thread stored before it sent the
                        // message. setProgress fires onProgressChanged with fromUser false, which
                        // updates the label without stopping the timer.
                        balanceSeekBar.setProgress(DataManager.balanceValue);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer balance dialog may already have registered its own handler.
        if (InitActivity.SYSTEM_MANAGER.getHandlerManager().getBalanceHandler() == messageHandler) {
            InitActivity.SYSTEM_MANAGER.getHandlerManager().setBalanceHandler(null);
        }
        super.onDestroy();
    }
    

    /**
     * Countdown whose end closes the dialog; its ticks do nothing.
     */
    private class ShowDialogTimer extends CountDownTimer {

        public ShowDialogTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            finish();
        }
    }

}
