/*
 * Drives reviews and feedback through the app, reaching the reviews screen by tapping an item's
 * review count in the Picture tab and the feedback screen from the More tab's idea row. Each next
 * activity is built by Robolectric from the intent the previous one started. On both screens,
 * blank input gives a toast and no dialog. A valid send shows a CustomProgressDialog that closes
 * when the server answers, and the screen finishes on success and stays open on refusal.
 */
package com.rennonix.dunkeng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonix.dunkeng.AppTestBase;
import com.rennonix.dunkeng.MainActivity;
import com.rennonix.dunkeng.been.PictureBeen;
import com.rennonix.dunkeng.ui.CustomProgressDialog;
import com.rennonix.zhenbian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reviews from a Picture tab row and feedback from the More tab. */
public class ReviewAndFeedbackTest extends AppTestBase {

	@Test
	public void reviewsListPageByPageAndAReviewIsPublished() throws Exception {
		MainActivity main = startMain();
		ReviewListActivity reviews = reviewsOf(main, "1025");
		ListView list = (ListView) reviews.findViewById(R.id.listview);
		// Counts ten reviews plus the header and footer; the first load-more fails, and the second
		// tap brings the total to 12.
		waitFor("the first page", () -> list.getAdapter().getCount() == 10 + 2);
		loadMoreFailing(list.getAdapter().getView(11, null, list));
		list.getAdapter().getView(11, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> list.getAdapter().getCount() == 12 + 2);

		// The publish button passes the item id to PublishReview, where an empty review is refused
		// locally with a toast and no progress dialog.
		reviews.findViewById(R.id.btn_font).performClick();
		Intent next = shadowOf(reviews).getNextStartedActivity();
		assertEquals("1025", next.getStringExtra("id"));
		PublishReview publish = Robolectric.buildActivity(PublishReview.class, next).setup().get();
		publish.findViewById(R.id.btn_font).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) publish.findViewById(R.id.et_content)).setText("笑出声");
		// With text entered, the progress dialog shows until the review is accepted and the screen
		// finishes.
		publish.findViewById(R.id.btn_font).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		waitFor("the review to be sent", publish::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
	}

	@Test
	public void anItemWithoutReviewsSaysSo() throws Exception {
		// Item 1024 has no reviews, so opening its list only shows that toast.
		reviewsOf(startMain(), "1024");
		waitFor("the no-review toast", () -> "暂无评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRefusedReviewShowsTheServerMessageAndStays() throws Exception {
		// The server refuses id 9999, so its message is toasted, the screen stays open and the
		// dialog is closed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishReview.class).putExtra("id", "9999");
		PublishReview publish = Robolectric.buildActivity(PublishReview.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.et_content)).setText("笑出声");
		publish.findViewById(R.id.btn_font).performClick();
		waitFor("the refusal", () -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackRefusesBlankTextCountsAndSends() throws Exception {
		FeedbackActivity feedback = feedback();
		EditText text = (EditText) feedback.findViewById(R.id.et_content);
		// An empty text and an all-space text are both refused, each with its own toast, and no
		// dialog opens.
		for (String blank : new String[] { "", "   " }) {
			text.setText(blank);
			feedback.findViewById(R.id.btn_font).performClick();
			assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());

		text.setText("很好用");
		// The counter shows the typed length, 3 for the three characters.
		assertEquals("3字", ((TextView) feedback.findViewById(R.id.tv_content_maxlengt)).getText().toString());
		feedback.findViewById(R.id.btn_font).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
		waitFor("the feedback to be sent", feedback::isFinishing);
		assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
	}

	private FeedbackActivity feedback() throws Exception {
		// Starts the app, opens the More tab, taps the idea row and builds the feedback screen
		// from the started intent.
		MainActivity main = startMain();
		main.findViewById(R.id.tab_more).performClick();
		main.findViewById(R.id.tv_idea).performClick();
		return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the review count of the item's row in the Picture tab and opens the reviews screen. */
	private static ReviewListActivity reviewsOf(MainActivity main, String id) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.listview_1);
		// More than two entries means rows beyond the header and footer have loaded.
		waitFor("the picture list", () -> list.getAdapter().getCount() > 2);
		ListAdapter adapter = list.getAdapter();
		// Scans every adapter position, and the instanceof check skips the header, the footer and
		// any row that is not a picture.
		for (int p = 0; p < adapter.getCount(); p++) {
			if (adapter.getItem(p) instanceof PictureBeen && id.equals(((PictureBeen) adapter.getItem(p)).getId())) {
				View row = adapter.getView(p, null, list);
				row.findViewById(R.id.tv_review).performClick();
			}
		}
		// The started intent must carry the item's id as cid.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(id, next.getStringExtra("cid"));
		return Robolectric.buildActivity(ReviewListActivity.class, next).setup().get();
	}
}
