package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseFragmentActivity;
import android.frame.camera.CameraUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.landenia.teacher.config.Config;

/**
 * 主界面
 * 
 * Four tabs (home, messages, contacts, "me") switched in one container. A tab's fragment is
 * created and added when the tab is first chosen, and is hidden, not removed, when another tab is
 * chosen, so each one loads its data once, on first showing.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView indexTab, messageTab, friendsTab, zoneTab;
	private IndexFragment indexFragment;
	private MessageFragment messageFragment;
	private FriendsFragment friendsFragment;
	private ZoneFragment zoneFragment;
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initViews();
		bindEvents();
		// The home tab is shown first and is the only fragment created at start.
		showTab(R.id.main_tab_index);
	}

	@Override
	protected void initViews() {
		indexTab = (TextView) findViewById(R.id.main_tab_index);
		messageTab = (TextView) findViewById(R.id.main_tab_message);
		friendsTab = (TextView) findViewById(R.id.main_tab_friends);
		zoneTab = (TextView) findViewById(R.id.main_tab_zone);
	}

	@Override
	protected void bindEvents() {
		indexTab.setOnClickListener(this);
		messageTab.setOnClickListener(this);
		friendsTab.setOnClickListener(this);
		zoneTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId());
	}

	/**
	 * Hides the current tab and shows the chosen one, adding it on its first use; BaseFragment
	 * starts its lazy load when the view is created or the fragment is shown.
	 */
	private void showTab(int tabId) {
		// The transaction begins before the switch. An unknown id or the current tab returns
		// without committing it, which leaves the screen as it was.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		boolean isNew = false;
		switch (tabId) {
		case R.id.main_tab_index:
			if (indexFragment == null) {
				indexFragment = new IndexFragment();
				isNew = true;
			}
			fragment = indexFragment;
			break;
		case R.id.main_tab_message:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				isNew = true;
			}
			fragment = messageFragment;
			break;
		case R.id.main_tab_friends:
			if (friendsFragment == null) {
				friendsFragment = new FriendsFragment();
				isNew = true;
			}
			fragment = friendsFragment;
			break;
		case R.id.main_tab_zone:
			if (zoneFragment == null) {
				zoneFragment = new ZoneFragment();
				isNew = true;
			}
			fragment = zoneFragment;
			break;
		default:
			return;
		}
		if (fragment == currentFragment) {
			return;
		}
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (isNew) {
			transaction.add(R.id.main_content, fragment);
		} else {
			transaction.show(fragment);
		}
		// commit is asynchronous, but currentFragment is set at once, so a quick second tap
		// already sees the new tab.
		transaction.commit();
		currentFragment = fragment;

		indexTab.setTextColor(tabId == R.id.main_tab_index ? Config.DIALOG_THEME_COLOR : Color.GRAY);
		messageTab.setTextColor(tabId == R.id.main_tab_message ? Config.DIALOG_THEME_COLOR : Color.GRAY);
		friendsTab.setTextColor(tabId == R.id.main_tab_friends ? Config.DIALOG_THEME_COLOR : Color.GRAY);
		zoneTab.setTextColor(tabId == R.id.main_tab_zone ? Config.DIALOG_THEME_COLOR : Color.GRAY);
	}

	/**
	 * The avatar change on the "me" tab starts the camera and the crop from this activity, so the
	 * results come here: a taken photo (request 1) goes to the crop, and the cropped picture
	 * (request 3) goes to ZoneFragment for upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or crop is ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				// The crop works on the file the camera just wrote to CameraUtil's fixed path.
				CameraUtil.doCropPhoto(this, CameraUtil.DO_TAKE_PHOTO_FILE_PATH);
				break;
			case CameraUtil.CAMERA_REQUEST_CUT:
				// Nothing is uploaded when the crop returns no data or the "me" tab was never
				// created.
				if (data != null && zoneFragment != null) {
					Drawable drawable = CameraUtil.returnCropPhoto(data);
					if (drawable != null) {
						zoneFragment.setAvatar(drawable);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
