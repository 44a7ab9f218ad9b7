package com.dravaren.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravaren.prediction.managers.FacebookManager;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The leaderboard from the menu: the public board, the friends tab's merge of players and Facebook
 * friends, the colours by points and the invite.
 */
public class LeaderboardTest extends AppTest {

	/** Each row as "rank|name|points|colour of the name" ("invite" for the invite rows). */
	private static String board(ListView list, int darkGreen) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = ScreensTest.row(list, i);
			TextView name = (TextView) row.findViewById(R.id.leaderboard_name);
			TextView points = (TextView) row.findViewById(R.id.leaderboard_points);
			int colour = name.getCurrentTextColor();
			// Name and points always share a colour; this fails the row otherwise.
			assertEquals(colour, points.getCurrentTextColor());
			out.append(((TextView) row.findViewById(R.id.leaderboard_rank)).getText()).append('|')
					.append(name.getText()).append('|')
					.append(points.getVisibility() == View.VISIBLE ? points.getText()
							: row.findViewById(R.id.leaderboard_invite_button).getVisibility() == View.VISIBLE ? "invite" : "?")
					.append('|').append(colour == Color.RED ? "red" : colour == darkGreen ? "green"
							: colour == Color.BLUE ? "blue" : Integer.toHexString(colour)).append('\n');
		}
		return out.toString();
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof test in the loop guard makes a leaf that is not a WebView return null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void publicBoardThenFriendsMergedWithFacebookFriendsAndInvite() throws Exception {
		Activity home = logIn();
		// Resolved to the colour int so it compares directly with getCurrentTextColor.
		int darkGreen = home.getResources().getColor(R.color.dark_green);
		ScreensTest.openMenu(home, "Leaderboard");
		ListView list = (ListView) home.findViewById(R.id.list_leaderboard);
		waitFor(() -> list.getAdapter() != null);
		// ranked by points; 10 or less is red, above is dark green; the player's own row reads "You"
		String board = board(list, darkGreen);
		assertTrue(board, board.startsWith("1|Chen Wei|15|green\n2|Ana Silva|10|red\n3|Ben Okafor|0|red\n")
				&& board.contains("|You|0|red\n"));
		// a board that came shows no message
		assertFalse(texts(home.getWindow().getDecorView()).contains("Finished"));

		// friends tab: the friends who play (ranked), then every Facebook friend with an invite
		ListAdapter publicBoard = list.getAdapter();
		home.findViewById(R.id.hiddenfriends_linear).performClick();
		// Seven rows: three ranked players, then four Facebook friends with invites.
		waitFor(() -> list.getAdapter() != publicBoard && list.getCount() == 7);
		assertEquals("1|Ana Silva|10|red\n2|Ben Okafor|0|red\n3|You|0|red\n|Ana Silva|invite|blue\n"
				+ "|Ben Okafor|invite|blue\n|Dara Novak|invite|blue\n|Eli Moreau|invite|blue\n", board(list, darkGreen));

		// the invite opens Facebook's requests dialog for that friend, with the open session
		ScreensTest.row(list, 5).findViewById(R.id.leaderboard_invite_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		String url = shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.contains("/dialog/apprequests?") && url.contains("to=1004")
				&& url.contains("access_token=test-token-1"));
	}

	@Test
	public void friendsBoardShowsThePlayersWhenFacebookRefusesTheFriends() throws Exception {
		Activity home = logIn();
		ScreensTest.openMenu(home, "Leaderboard");
		ListView list = (ListView) home.findViewById(R.id.list_leaderboard);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter publicBoard = list.getAdapter();
		// an expired Facebook token: the Graph refuses the friends, the server's friends still show
		((Predictit) home.getApplication()).getUserObject().setFb_token("expired");
		home.findViewById(R.id.hiddenfriends_linear).performClick();
		waitFor(() -> list.getAdapter() != publicBoard);
		assertEquals("1|Ana Silva|10|red\n2|Ben Okafor|0|red\n3|You|0|red\n",
				board(list, home.getResources().getColor(R.color.dark_green)));
	}

	@Test
	public void facebookFriendsComeOnceWithTheRequestCode() throws Exception {
		Results results = new Results();
		FacebookManager.getInstance().getFriends(null, results, 7, "test-token-1");
		waitFor(() -> !results.got.isEmpty());
		// A single entry shows the callback came once, carrying the request code passed in.
		assertEquals(Arrays.asList("7 Leaders"), results.got);
	}
}
