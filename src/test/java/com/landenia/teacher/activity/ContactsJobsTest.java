/*
 * Exercises the contacts tab, the chat screen and the messages tab as the seeded teacher, each
 * test starting from a reset stub store. Helpers log in and switch tabs. Where rows may be off
 * screen, they read adapters rather than laid-out text: contacts turns each SortModel into a
 * letter-and-name string, and bubbles renders every chat row to tell the contact's messages from
 * the teacher's. send drives the comment dialog that serves as the chat input and returns it, so a
 * test can check its error. Where a tap should start a screen, the started intent is checked
 * directly through getNextStartedActivity.
 */
package com.landenia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.AppRun;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.widget.SortModel;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab, the chat and the messages tab, run as 李老师 against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	@Before
	public void setUp() {
		// Without the reset, messages sent and parents added by one test would change the lists
		// another test asserts on.
		AppRun.server();
	}

	/** Logs in as 李老师 and opens the given tab, waiting until its list shows rows. */
	private static Activity tab(int tabId, int listId, int rows) {
		Activity main = AppRun.login("laoshi", "123456");
		main.findViewById(tabId).performClick();
		// The tab's list may not exist until the tab's content is built, so this waits for the
		// view before casting it.
		AppRun.settle(5000, () -> main.findViewById(listId) != null);
		ListView list = (ListView) main.findViewById(listId);
		// rows is a minimum number of laid-out children, not an exact count.
		AppRun.settle(5000, () -> list.getChildCount() >= rows);
		return main;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The contacts list as the adapter holds it: "letter name" per row. */
	private static List<String> contacts(Activity main) {
		List<String> out = new ArrayList<String>();
		// Reads the adapter rather than the children, so rows scrolled out of view are counted
		// too.
		Adapter adapter = list(main, R.id.country_lvcountry).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			SortModel m = (SortModel) adapter.getItem(i);
			// A module row starts a section and is prefixed with 家长/ here, so the first parent row
			// prints as 家长/ followed by its letter and name.
			out.add((m.isModule() ? "家长/" : "") + m.getSortLetters() + " " + m.getName());
		}
		return out;
	}

	/** The chat bubbles in order: "L:" for the contact's, "R:" for mine. */
	private static List<String> bubbles(Activity chat) {
		ListView lv = list(chat, R.id.chat_detail_list_view);
		// The list's adapter is wrapped to carry the 查看更早的消息 header, so it is unwrapped to get
		// message rows only.
		Adapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds a fresh view for each item without a recycled one, so visibility left over
			// from another row cannot leak in.
			View row = adapter.getView(i, null, lv);
			// A row counts as the teacher's when its outgoing container is visible; otherwise the
			// incoming text is read.
			boolean right = row.findViewById(R.id.chart_to_container).getVisibility() == View.VISIBLE;
			out.add(right ? "R:" + ((TextView) row.findViewById(R.id.chatto_content)).getText()
					: "L:" + ((TextView) row.findViewById(R.id.chatfrom_content)).getText());
		}
		return out;
	}

	private static Dialog send(Activity chat, String text) {
		// The input button opens the comment dialog, and its send button posts the message.
		chat.findViewById(R.id.chat_detail_input_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialog_comment_text)).setText(text);
		dialog.findViewById(R.id.dialog_comment_send).performClick();
		// No condition: waits 1.5 s for the send and the list update.
		AppRun.settle(1500, null);
		return dialog;
	}

	@Test
	public void contactsTabListsClassMembersAndOpensChat() {
		Activity main = tab(R.id.main_tab_friends, R.id.country_lvcountry, 3);
		// Teachers come first under 教师, then parents by pinyin letter. Only the first parent row
		// carries the section marker.
		assertEquals("[教师 陈老师, 教师 王园长, 家长/L 刘妈妈, Z 赵爸爸]", contacts(main).toString());
		assertTrue(AppRun.texts(main), AppRun.texts(main).contains("教师 | 陈老师 | 13800000003 | 王园长 | 13800000001 | 1 | "
				+ "家长 | L | 刘妈妈 | 13900000001 | 1"));
		// Child 2 is the first parent row, after the two teachers.
		list(main, R.id.country_lvcountry).getChildAt(2).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
		// The chat intent carries the id, name, type and avatar path as string extras.
		assertEquals("1 刘妈妈 patriarch upload/seed/2.png", next.getStringExtra("id") + " " + next.getStringExtra("name") + " "
				+ next.getStringExtra("type") + " " + next.getStringExtra("pic"));
	}

	@Test
	public void chatShowsHistorySendsAndPagesBack() {
		Activity main = AppRun.login("laoshi", "123456");
		Intent intent = new Intent(main, ChatDetailActivity.class).putExtra("id", "1").putExtra("name", "刘妈妈")
				.putExtra("type", "patriarch").putExtra("pic", "upload/seed/2.png");
		Activity chat = AppRun.open(intent);
		// The three seeded messages, oldest first.
		AppRun.settle(3000, () -> bubbles(chat).size() == 3);
		assertEquals("[L:李老师好, 小明今天有点咳嗽。, R:好的, 我会多注意他喝水。, L:谢谢老师!]", bubbles(chat).toString());

		send(chat, "明天见");
		assertEquals("R:明天见", bubbles(chat).get(3));
		// Blank text is refused inside the dialog with a field error, and no toast is shown.
		Dialog dialog = send(chat, "  ");
		assertEquals("请输入内容", ((TextView) dialog.findViewById(R.id.dialog_comment_text)).getError());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Two more sends bring the total to six messages, one more than the first page holds.
		send(chat, "一");
		send(chat, "二");

		// Six messages now: the first page holds the newest five, the header button fetches the rest.
		Activity again = AppRun.open(intent);
		// A new screen instance reloads from the server instead of reusing the first chat's list.
		AppRun.settle(3000, () -> bubbles(again).size() == 5);
		assertEquals("[R:好的, 我会多注意他喝水。, L:谢谢老师!, R:明天见, R:一, R:二]", bubbles(again).toString());
		ListView lv = list(again, R.id.chat_detail_list_view);
		Adapter header = lv.getAdapter();
		// Adapter position 0 is the header view, and its first child is the text that loads
		// earlier messages.
		TextView more = (TextView) ((android.view.ViewGroup) header.getView(0, null, lv)).getChildAt(0);
		assertEquals("查看更早的消息", more.getText().toString());
		// A send shifts the server's pages by one; the earlier page adds only what is not shown yet.
		send(again, "三");
		more.performClick();
		// The header is removed once there are no earlier messages left.
		assertTrue(AppRun.settle(3000, () -> lv.getHeaderViewsCount() == 0));
		// All nine messages appear once each, oldest first.
		assertEquals("[L:李老师好, 小明今天有点咳嗽。, R:好的, 我会多注意他喝水。, L:谢谢老师!, R:明天见, R:一, R:二, R:三]",
				bubbles(again).toString());

		// A send while the earlier page still loads leaves no progress dialog over the chat.
		Activity third = AppRun.open(intent);
		// The header is tapped before sending, so the earlier-page request is still running when
		// the send starts.
		ListView rows = list(third, R.id.chat_detail_list_view);
		((android.view.ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(0).performClick();
		send(third, "四");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(!(d instanceof com.landenia.teacher.widget.CustomProgressDialog) || !d.isShowing());
		}
	}

	@Test
	public void messagesTabShowsUnreadAndOpensThem() {
		Activity main = tab(R.id.main_tab_message, R.id.message_list_view, 4);
		String texts = AppRun.texts(main);
		// In order: the circle entry, two chat entries with one unread each, then the notice
		// entry.
		assertTrue(texts, texts.contains("家园沟通 | 孩子们玩得真开心! | 1 | 王园长 | 1条未读消息 | 1 | 刘妈妈 | 1条未读消息 | 1 | "
				+ "园长通知 | 1条未读通知"));
		ListView lv = list(main, R.id.message_list_view);
		ImageView avatar = (ImageView) lv.getChildAt(1).findViewById(R.id.item_message_avatar);
		// The avatar loads asynchronously through the image loader; a rounded drawable shows the
		// rounded display option was applied.
		assertTrue(AppRun.settle(5000, () -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));

		lv.getChildAt(0).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunicationDetailActivity.class.getName(), next.getComponent().getClassName());
		// Row 0 opens the post, identified by circleId.
		assertEquals("1", next.getStringExtra("circleId"));
		lv.getChildAt(2).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1 刘妈妈 patriarch upload/seed/2.png", next.getStringExtra("id") + " " + next.getStringExtra("name") + " "
				+ next.getStringExtra("type") + " " + next.getStringExtra("pic"));
		// Row 3 opens the notices screen itself, which then loads its own list.
		lv.getChildAt(3).performClick();
		Activity notices = AppRun.follow(main);
		assertTrue(AppRun.settle(3000, () -> AppRun.texts(notices).contains("提交教学计划")));
	}

	@Test
	public void contactsSortTeachersFirstThenPinyinLettersAndSideBarJumps() {
		Activity main = AppRun.login("laoshi", "123456");
		AppContext app = AppContext.getInstance();
		// Adds parents with a Chinese name, a Latin name and a digit-first name, so each sort
		// bucket is covered.
		app.addPatriarch(main, "anmama", "123456", "安妈妈");
		app.addPatriarch(main, "tom", "123456", "tom");
		app.addPatriarch(main, "yihao", "123456", "1号家长");
		main.findViewById(R.id.main_tab_friends).performClick();
		AppRun.settle(5000, () -> main.findViewById(R.id.country_lvcountry) != null
				&& list(main, R.id.country_lvcountry).getChildCount() > 0);
		// The digit-first name goes under # at the end.
		assertEquals("[教师 陈老师, 教师 王园长, 家长/A 安妈妈, L 刘妈妈, T tom, Z 赵爸爸, # 1号家长]", contacts(main).toString());

		View sideBar = main.findViewById(R.id.sidrbar);
		// The bar's height is treated as 28 equal slots, and y is the middle of slot 12: with a
		// height of 560, 12.5 × 20 = 250.
		float y = sideBar.getHeight() * (12 + 0.5f) / 28;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		AppRun.settle(500, null);
		// Position 3 is the L row, after the two teachers and the A parent, so the touch scrolled
		// the list there.
		assertEquals(3, list(main, R.id.country_lvcountry).getFirstVisiblePosition());
	}

	@Test
	public void contactsFilterByNameOrPinyinPrefix() {
		Activity main = tab(R.id.main_tab_friends, R.id.country_lvcountry, 3);
		TextView filter = (TextView) main.findViewById(R.id.filter_edit);
		// Matches on a prefix of the name's pinyin.
		filter.setText("liu");
		assertEquals("[家长/L 刘妈妈]", contacts(main).toString());
		// A character inside the name matches too.
		filter.setText("爸");
		assertEquals("[Z 赵爸爸]", contacts(main).toString());
		// ma matches no one, although "liumama" contains it: only a prefix of the whole pinyin
		// counts.
		filter.setText("ma");
		assertEquals("[]", contacts(main).toString());
		// Clearing the filter brings back all four contacts.
		filter.setText("");
		assertEquals(4, contacts(main).size());
	}
}
