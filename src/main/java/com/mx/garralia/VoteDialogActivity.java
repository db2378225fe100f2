/*
 * Shows a vote prompt and decides whether it should appear. shouldShowVoteDialog counts distinct
 * days of use in preferences and, once past a threshold and with a market app installed, asks a
 * server. recordVote stores the voted flag and reports status 1 to the server. Both make blocking
 * HTTP calls, so the back key runs recordVote on a new thread.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.HttpClient2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class VoteDialogActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.mx.garralia.free.mx200000008316.R.layout.vote_dialog);
        findViewById(com.mx.garralia.free.mx200000008316.R.id.btn_to_vote).setOnClickListener(
                new VoteFinishListener(this));
        findViewById(com.mx.garralia.free.mx200000008316.R.id.btn_later_to_vote).setOnClickListener(
                new VoteDismissListener(this));
        findViewById(com.mx.garralia.free.mx200000008316.R.id.votecancle).setOnClickListener(
                new VoteCloseListener(this));
    }

    /**
     * The local flag is stored before the request, so a failed network call still counts as voted
     * on this device; "%status%" in the configured URL is replaced with 1.
     */
    public static void recordVote()
    {
        BrowserPreferences pref = BrowserPreferences.getInstance();
        pref.putInt("browser_is_voted", 1);
		try {
	        HttpClient2 httpCl = new HttpClient2();
	        String voteStatusUrl = AppConfig.voteStatusUrl.replaceAll("%status%",
	                String.valueOf(1));
	        httpCl.get(voteStatusUrl);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back counts as having voted, so the dialog is not shown again. The server is told off the
        // UI thread, as the buttons do.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    recordVote();
                }
            }).start();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts a day only when today's date differs from the stored last-use day, and compares the
     * incremented local value below. Example: total 4, last use yesterday, threshold "5" gives a
     * total of 5, so the server is asked. It answers 0 to show the prompt or 1 to mark the user as
     * voted, and any other number keeps the prompt hidden.
     */
    public static boolean shouldShowVoteDialog(Context context)
    {
        int days = BrowserPreferences.getInstance().voteTotalDays;
        String currentDay = BackgroundPainter.formatDate("yyyyMMdd");
        String lastUseDay = BrowserPreferences.getInstance().lastUseDay;
        if (!currentDay.equals("") && !currentDay.equals(lastUseDay))
        {
            BrowserPreferences.getInstance().putInt("browser_vote_total_days", ++days);
            BrowserPreferences.getInstance().putString("browser_lastuse_day", currentDay);
        }
        if (days >= Integer.parseInt((BrowserPreferences.getInstance().voteDaysThreshold))
                && AddonUtils.isMarketInstalled(context))
        {
			try
	        {						
				HttpClient2 httpCl = new HttpClient2();
	            int voteStatus = Integer.parseInt(httpCl.get(AppConfig.voteUrl));
	            if(voteStatus==0)
	            	return true;
	            if(voteStatus==1)
	            	BrowserPreferences.getInstance().putInt("browser_is_voted", 1);
			} catch (ClientProtocolException e)
	        {
			    e.printStackTrace();
			} catch (IOException e)
	        {
				e.printStackTrace();
			} catch (NumberFormatException e)
	        {
				// An answer that is not a status (an error page) leaves the prompt hidden.
				e.printStackTrace();
			}
        }
        return false;
    }
}
