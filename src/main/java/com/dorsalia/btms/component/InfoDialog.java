/*
 * Styled dialog built from custom_dialog_layout. The constructor inflates the layout and binds the
 * title, content, message and two buttons, but the view is only attached in onCreate, so text and
 * listeners can be set before show(). show, dismiss and cancel call through to Dialog only when
 * the state actually changes and, for an Activity context, only while that Activity is not
 * finishing. Each button setter sets the label and a click listener that hides the keyboard, runs
 * the caller's callback, then closes the dialog unless isClickCloseDialog is false.
 */
package com.dorsalia.btms.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorsalia.btms.R;
import com.dorsalia.btms.util.ViewUtils;

public class InfoDialog extends Dialog {
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected Button mNegativeButton;
	protected Button mPositiveButton;
	protected TextView mContentView;
	protected TextView mMessageView;
	protected TextView mTitleView;
	protected View mDialogView;
	/**
	 * Set to false to keep the dialog open after a button callback, leaving the closing to the
	 * callback.
	 */
	public boolean isClickCloseDialog = true;

	public InfoDialog(Context context) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void hideSoftInputWindow() {
		// Acts only when a view in the dialog holds focus, because that view's window token is
		// needed to hide the keyboard.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initView() {
		// Inflated without a parent because the view is attached later, in onCreate.
		mDialogView = mInflater.inflate(R.layout.custom_dialog_layout, null);

		mTitleView = mDialogView.findViewById(R.id.dialog_title);
		mTitleView.setVisibility(View.VISIBLE);
		mContentView = mDialogView.findViewById(R.id.dialog_content);
		mMessageView = mDialogView.findViewById(R.id.message);

		mNegativeButton = mDialogView
				.findViewById(R.id.negativeButton);
		mPositiveButton = mDialogView
				.findViewById(R.id.positiveButton);
	}

	/**
	 * cancel and dismiss call super only while the dialog is showing and, for an Activity context,
	 * while that Activity is not finishing; otherwise they do nothing.
	 */
	@Override
	public void cancel() {
		if (mContext != null) {
			if (isShowing()) {
				if (mContext instanceof Activity) {
					if (((Activity) mContext).isFinishing()) {
						return;
					}
				}
				super.cancel();
			}

		}
	}

	@Override
	public void dismiss() {
		if (mContext != null) {
			if (isShowing()) {
				if (mContext instanceof Activity) {
					if (((Activity) mContext).isFinishing()) {
						return;
					}
				}
				super.dismiss();
			}

		}
	}

	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	public Button getNegativeButton() {
		return mNegativeButton;
	}

	public Button getPositiveButton() {
		return mPositiveButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mDialogView);
	}

	public void setContent(Object message) {
		ViewUtils.setText(mContentView, message);
	}

	public void setMessage(Object message) {
		ViewUtils.setText(mMessageView, message);
	}

	public void setNegativeButton(Object buttonText, final CustomDialogListener listener) {
        ViewUtils.setText(mNegativeButton, buttonText);

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            // Per-listener guard: a second click that arrives while the callback is still running
            // returns early, and the flag is reset after the optional dismiss.
            boolean flag = false;
            @Override
            public void onClick(View v) {
                synchronized (InfoDialog.this) {
                    if (flag) {
                        return;
                    }
                    flag = true;

                    hideSoftInputWindow();
                    if (listener != null)
                        listener.onClick(mNegativeButton);
                    // isShowing is checked again because the callback may already have closed the
                    // dialog.
                    if (isShowing() && isClickCloseDialog) {
                        dismiss();
                    }
                    flag = false;
                }
            }
		});
	}

	public void setPositiveButton(Object buttonText,
			final CustomDialogListener listener) {
		ViewUtils.setText(mPositiveButton, buttonText);
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			boolean flag = false;
			@Override
			public void onClick(View v) {
                synchronized (InfoDialog.this) {
                    if (flag) {
                        return;
                    }
                    flag = true;

                    hideSoftInputWindow();
                    if (listener != null)
                        listener.onClick(mPositiveButton);
                    if (isShowing() && isClickCloseDialog) {
                        dismiss();
                    }
                    flag = false;
                }
            }
		});
	}

	/**
	 * Both setTitle overrides write to the layout's title view, not to the window title.
	 */
	@Override
	public void setTitle(int resId) {
		setTitleText(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitleText(title);
	}

	public void setTitleText(Object title) {
		ViewUtils.setText(mTitleView, title);
	}

	public void setTitleTextColor(int color) {
		mTitleView.setTextColor(color);
	}

	@Override
	public void show() {
		if (mContext != null) {
			if (!isShowing()) {
				if (mContext instanceof Activity) {
					if (((Activity) mContext).isFinishing()) {
						return;
					}
				}
				super.show();
			}

		}
	}

	public interface CustomDialogListener {
		public void onClick(Button btt);
	}
}
