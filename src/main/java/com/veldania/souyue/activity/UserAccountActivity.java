/*
 * Shows the signed-in user's account screen: a head row with name and avatar, an unread-reply
 * badge, and rows that open comment, reply, favorite, self-created, card, enterprise-comment and
 * inquiry screens. Each onResume re-reads the user from SYUserManager and refreshes the head row
 * through initUser. initUnread then hides the badge and asks Http for the unread reply count. That
 * result comes back in replyUnreadListMySuccess. Logout in onClick confirms in a dialog, clears
 * the login flag and stored user, signs out of the third-party provider named by the removed
 * token, and then closes.
 */
package com.veldania.souyue.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.MainApplication;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.RightSwipeActivity;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.module.AccountInfo;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.share.ShareByRenren;
import com.veldania.souyue.share.ShareByTencentWeiboSSO;
import com.veldania.souyue.share.ShareByWeibo;
import com.veldania.souyue.trade.activity.InquiryActivity;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.SYUserManager;

/**
 * Http is built with this activity as its listener; onHttpError has an empty body, so a failed
 * unread request leaves the badge hidden where initUnread left it.
 */
public class UserAccountActivity extends RightSwipeActivity implements
		IHttpListener, View.OnClickListener {
	private Http http;
	private View headView;
	private User user;
	private TextView username;
	// 用户头像
	private ImageView head_photo;
	private AQuery aquery;
	private String imageUrl;
	private TextView tv_reply_unreadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanRightSwipe(true);
		setContentView(R.layout.user_account);

		TextView title = (TextView) findViewById(R.id.activity_bar_title);
		title.setText(getResString(R.string.user_account));

		http = new Http(this);
		aquery = new AQuery(this);
		headView = findViewById(R.id.rv_user_account_head);
		headView.setOnClickListener(this);
		username = (TextView) headView
				.findViewById(R.id.tv_user_account_username);
		head_photo = (ImageView) headView
				.findViewById(R.id.im_user_account_head_photo);
		
		tv_reply_unreadCount = (TextView)findView(R.id.tv_reply_unreadCount);
		
		View view_my_comment = findViewById(R.id.my_comment);
		view_my_comment.setOnClickListener(this);
		View view_my_replay = findViewById(R.id.my_replay);
		view_my_replay.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		user = SYUserManager.getInstance().getUser();
		initUser();
		initUnread();
	}

	private void initUnread() {
		// Hide first so a count from an earlier resume never lingers; only a positive result in
		// replyUnreadListMySuccess shows the badge again, and a signed-out user makes no request
		// at all.
		tv_reply_unreadCount.setVisibility(View.GONE);
		if (user == null) {
			return;
		}
		http.replyUnreadListMy(user.token());
	}
	
	public void replyUnreadListMySuccess(Long unreadCount) {
		// Zero keeps the badge hidden; a count of 3 shows "3". The value is a boxed Long, so it
		// must be non-null to unbox here.
		if (unreadCount > 0) {
			tv_reply_unreadCount.setVisibility(View.VISIBLE);
			tv_reply_unreadCount.setText("" + unreadCount);
		} 
	}
	

	/**
	 * show User info
	 */
	private void initUser() {
		user = SYUserManager.getInstance().getUser();
		// Only a user whose userType is "1" gets a name shown; a missing user or any other type
		// shows the token-error toast and finishes the screen.
		if (user != null && ("1".equals(user.userType()))) {
			username.setText(user.name());
		} else {
			SouYueToast.makeText(this, getResString(R.string.token_error), Toast.LENGTH_SHORT).show();
			finish();
		}
		// Reset before reading, so a missing user loads a null URL rather than the previous user's
		// avatar.
		imageUrl = null;
		if (user != null) {
			imageUrl = user.image();
		}
		Log.i("", "imageUrl = " + imageUrl);

		// The two true flags let AQuery use its memory and file caches for the avatar.
		aquery.id(head_photo).image(imageUrl, true, true);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus as) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.rv_user_account_head:
			Intent myInfoIntent = new Intent();
			myInfoIntent.setClass(this, MyInfoActivity.class);
			startActivity(myInfoIntent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);

			break;
		// Only the dialog's OK button changes any state; Cancel just closes the dialog.
		case R.id.btn_logout:
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.systemwarning)
					.setMessage(R.string.userAccountActivity_islogout)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((MainApplication) getApplication())
											.setLogin(false);
									SYUserManager.getInstance().delUser(user);
									// removeLoginToken returns the stored third-party type name;
									// an empty result means a plain login, and the provider
									// sign-out is skipped.
									String type = AccountInfo
											.removeLoginToken();
									if (!TextUtils.isEmpty(type)) {
										// The name must match a THIRDTYPE constant exactly, or
										// valueOf throws IllegalArgumentException.
										switch (AccountInfo.THIRDTYPE.valueOf(type)) {
										case SINA_WEIBO:// 新浪
											ShareByWeibo.getInstance()
													.unAuth2(
															UserAccountActivity.this);
											break;
										case TECENT_WEIBO:// 腾讯
											ShareByTencentWeiboSSO.getInstance()
													.clearOAuth2(
															UserAccountActivity.this);
											break;
										case RENREN:// 人人
											ShareByRenren
													.getRenren(UserAccountActivity.this)
													.logout(UserAccountActivity.this);
											break;
										default:
											break;
										}
									}

									sysp.putBoolean("update", true);
									finish();
									overridePendingTransition(R.anim.right_in,
											R.anim.right_out);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
			
		case R.id.my_comment:
		case R.id.my_replay:
			Intent mycommentIntent = new Intent();
			mycommentIntent.setClass(this, MyCommentsActivity.class);
			// Both rows open MyCommentsActivity; the "type" extra picks the list: 1 for
			// my_comment, 2 for my_replay.
			mycommentIntent.putExtra("type", id==R.id.my_comment?1:2);
			startActivity(mycommentIntent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		}
	}

	public String getResString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Each of the on...Click handlers below opens one screen and plays the same left_in/left_out
	 * slide as the other forward moves.
	 */
	public void onSelfCreateClick(View view) {
		Intent i = new Intent();
		i.setClass(this, SelfCreateActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public void onFavoriteClick(View view) {
		Intent i = new Intent();
		i.setClass(this, MyFavoriteActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public void onSelfCardClick(View view) {
		// UIHelper starts the screen itself, so only the transition is set here.
		UIHelper.showCardList(this);
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public void onSelfEntCommentClick(View view) {
		UIHelper.showUserCommentList(this);
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public void onTradeInquiryClick(View v) {
		Intent i = new Intent();
		i.setClass(this, InquiryActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
