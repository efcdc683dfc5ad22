/*
 * Lets the user set, change or verify a security question and answer for the app lock. The
 * "extra.from" intent value picks one of three screen modes in initViews. refreshViews lays out
 * the screen for that mode through setCommonView. The OK button is enabled by refreshButtonState
 * only once a question and a non-blank answer are present, and onClickOkBtn then acts on the same
 * mode. Setup and change modes store the question and an encoded answer through AppLocksConfig.
 * Check mode encodes the typed answer and compares it with the stored one, then either opens the
 * gesture screen to reset the password or returns the package name to the caller.
 */
package com.baidu.multiaccount.applocks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.service.AppLockService;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.applocks.utils.AppLocksUtils;
import com.baidu.multiaccount.applocks.view.EditTextSelectView;
import com.baidu.multiaccount.applocks.view.ListSelectorView;
import com.baidu.multiaccount.widgets.CommonDialog;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

import app.net.IntentExtras;
import app.net.EventReporter2;

public class AppLocksSafeQuestionActivity extends Activity implements OnBackStackListener {
    //UI Vars
    private TextView mDescriptionView;
    private TextView mQuestionText;
    private TextView mQuestionEditHint;
    private EditTextSelectView mQuestionSelector;
    private EditText mAnswerEdit;
    private TextView mAnswerEditHint;
    private Button mBtnOk;
    private ListSelectorView mListSelectorView;
    private CommonTitleBar mTitleBar;

    //Vars
    private int mFromType;
    /**
     * Question choices loaded from a string-array resource; onFinishSelect treats the last entry
     * as the slot for a custom question.
     */
    private String[] mDefaultQuestions;
    /**
     * Holds one of the REFRESH_TYPE_ constants, derived from mFromType in initViews. It stays 0
     * when the from-type matches no case, and then both refreshViews and onClickOkBtn fall to
     * their default branch and do nothing.
     */
    private int mRefreshType;
    /**
     * Boolean extra read in answerRightCasesForForget; when it is absent it defaults to true, so a
     * correct answer leads to the password reset screen.
     */
    public static final String EXTRA_RESET_PASSWORD = "extra.reset_password";
    /**
     * Package of the app that led to this screen; it may be null and is passed on only when
     * non-empty.
     */
    private String mAppPkgName;

    //Constants
    private static final int REFRESH_TYPE_SETTING_PASSWORD_FIRST = 1;
    private static final int REFRESH_TYPE_CHANGE_SAFE_QUESTION = 2;
    private static final int REFRESH_TYPE_CHECK_SAFE_QUESTION_FROM_FORGET_PW = 3;

    private final static boolean DEBUG = false;
    private static final String TAG = "AL_SafeQuestionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applocks_safe_question_activity_layout);
        initDatas();
        initViews();
    }

    private void initDatas() {
        // Falls back to the menu setup flow when the caller sends no "extra.from" value.
        mFromType = IntentExtras.getIntExtra(getIntent(), "extra.from", AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_MENU);
        mAppPkgName = IntentExtras.getStringExtra(getIntent(), "extra.app_pkg_name");

        mDefaultQuestions = getResources().getStringArray(R.array.applocks_safe_questions_array);
    }

    private void initViews() {
        mDescriptionView = (TextView) findViewById(R.id.title_description);
        mQuestionText = (TextView) findViewById(R.id.title_question);
        mQuestionEditHint = (TextView) findViewById(R.id.question_edit_hint);
        mQuestionSelector = (EditTextSelectView) findViewById(R.id.question_selector);
        mAnswerEdit = (EditText) findViewById(R.id.answer_edit);
        mAnswerEditHint = (TextView) findViewById(R.id.answer_edit_hint);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mListSelectorView = (ListSelectorView) findViewById(R.id.list_selector_view);
        mTitleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setBackListener(this);
        mTitleBar.setBackgroundDrawable(getResources().getDrawable(R.color.common_white));
        mTitleBar.setLogo(R.drawable.btn_back);
        // Maps the caller's entry point to a screen mode. Both password-setup entry points share
        // the first-time setup layout, and the forget-password request code gives the answer-only
        // check layout.
        switch (mFromType) {
            case AppLocksGestureActivity.REQUEST_CODE_FOR_FORGET_PASSWORD:
                mRefreshType = REFRESH_TYPE_CHECK_SAFE_QUESTION_FROM_FORGET_PW;
                break;
            case AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_MENU:
            case AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_LOCK_APP:
                mRefreshType = REFRESH_TYPE_SETTING_PASSWORD_FIRST;
                break;
            case AppLocksGestureActivity.TYPE_CHANGE_SAFE_QUESTION_FROM_MENU:
                mRefreshType = REFRESH_TYPE_CHANGE_SAFE_QUESTION;
                break;
            default:
                break;
        }
        // Must run after every view lookup above, because refreshViews and refreshButtonState
        // dereference all of these fields.
        refreshViews();
    }


    private void refreshViews() {
        switch (mRefreshType) {
            case REFRESH_TYPE_SETTING_PASSWORD_FIRST:
                // Setup and change modes show the question selector with an answer hint that
                // states the length limit; check mode shows the stored question as plain text with
                // a different hint.
                setCommonView(getString(R.string.applocks_safe_question_setting_password_title), false,
                        getString(R.string.applocks_safe_question_edit_text_answer_hint, AppLocksConfig.SAFE_QUESTION_MAX_LENGTH));
                break;
            case REFRESH_TYPE_CHANGE_SAFE_QUESTION:
                setCommonView(getString(R.string.applocks_safe_question_change_safe_question_title), false,
                        getString(R.string.applocks_safe_question_edit_text_answer_hint, AppLocksConfig.SAFE_QUESTION_MAX_LENGTH));
                break;
            case REFRESH_TYPE_CHECK_SAFE_QUESTION_FROM_FORGET_PW:
                setCommonView(getString(R.string.applocks_safe_question_forget_password_check_safe_question_title), true,
                        getString(R.string.applocks_safe_question_edit_text_answer_hint_when_answer));
                break;
            default:
                break;
        }
        // Runs for every mode, including the default, so the OK button state matches the freshly
        // cleared fields.
        refreshButtonState();
    }


    /**
     * When onlyAnswer is true, the description and selector are hidden and the saved question from
     * AppLocksConfig is shown as text. When it is false, the drop-down list and its selection
     * callbacks are configured. In both cases the answer field is cleared and wired to the length
     * watcher.
     */
    private void setCommonView(String titleText, boolean onlyAnswer, String answerEditHint) {
        mTitleBar.setTitle(titleText);
        mQuestionEditHint.setVisibility(View.INVISIBLE);
        mAnswerEdit.setHint(answerEditHint);
        setupEdits(mAnswerEdit, mAnswerEditHint);
        if (onlyAnswer) {
            mDescriptionView.setVisibility(View.INVISIBLE);
            mQuestionSelector.setVisibility(View.GONE);
            mQuestionText.setVisibility(View.VISIBLE);
            mQuestionText.setText(AppLocksConfig.getSafeQuestion(this));
        } else {
            mDescriptionView.setVisibility(View.VISIBLE);
            mQuestionSelector.setVisibility(View.VISIBLE);
            mQuestionText.setVisibility(View.GONE);
            int margin = getResources().getDimensionPixelOffset(R.dimen.applocks_common_horizontal_margin);
            int marginTop = getResources().getDimensionPixelOffset(R.dimen.applocks_safe_question_selector_view_margin_top);
            mListSelectorView.setMargins(margin, margin, marginTop, 0);
            mListSelectorView.setListGravity(Gravity.TOP);
            mListSelectorView.setListBackGround(R.color.common_white);
            mListSelectorView.setBackgroundResource(R.color.common_10_percent_transparent);
            mQuestionSelector.setEntries(mDefaultQuestions);
            mQuestionSelector.setListSelector(mListSelectorView);
            mQuestionSelector.setOnSelectListener(new EditTextSelectView.OnSelectListener() {
                @Override
                public void onBeginSelect() {
                    hideSoftInputPanel();
                    mAnswerEdit.clearFocus();
                }

                @Override
                public void onFinishSelect(int index) {
                    // A non-negative index means a choice was made, so any answer typed for the
                    // previous question is cleared; a negative index leaves the answer as it was.
                    if (index >= 0) {
                        mAnswerEdit.setText("");
                    }
                    // the last entry lets the user type a custom question
                    if (mQuestionSelector.getSelectedIndex() == mDefaultQuestions.length - 1) {
                        mQuestionSelector.getEditText().requestFocus();
                        showSoftInputPanel(mQuestionSelector.getEditText());
                    } else {
                        mAnswerEdit.requestFocus();
                        showSoftInputPanel(mAnswerEdit);
                    }
                    // Drops any length warning left over from a custom question that has since
                    // been replaced.
                    mQuestionEditHint.setVisibility(View.INVISIBLE);
                    refreshButtonState();
                }
            });
            // Pre-selects the first default question; the editor's watcher and hint are attached
            // only afterwards.
            mQuestionSelector.select(0);
            // The question editor gets the same length cap as the answer field, with its warnings
            // shown in mQuestionEditHint.
            setupEdits(mQuestionSelector.getEditText(), mQuestionEditHint);
            mQuestionSelector.getEditText().setHint(getString(R.string.applocks_safe_question_edit_text_question_hint,
                    AppLocksConfig.SAFE_QUESTION_MAX_LENGTH));
        }
    }

    /**
     * Clears the field and its warning, then attaches a watcher that truncates input longer than
     * SAFE_QUESTION_MAX_LENGTH and refreshes the OK button after every change. It also attaches a
     * Done-key handler that hides the keyboard. Each call adds new listeners to the given field.
     */
    private void setupEdits(final EditText edit, final TextView hintText) {
        edit.setText("");
        hintText.setVisibility(View.INVISIBLE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cut the input down to 14 characters and show a warning
                if (s.length() > AppLocksConfig.SAFE_QUESTION_MAX_LENGTH) {
                    // Truncating with setText re-enters this watcher with exactly the maximum
                    // length. That nested call takes the else branch and hides the warning, but
                    // the lines below run after it, so the warning ends up visible.
                    edit.setText(s.subSequence(0, AppLocksConfig.SAFE_QUESTION_MAX_LENGTH));
                    // Moves the cursor to the end of the shortened text, because setText would
                    // otherwise leave it at the start.
                    edit.setSelection(AppLocksConfig.SAFE_QUESTION_MAX_LENGTH);
                    hintText.setText(getString(R.string.applocks_safe_question_exceed_alert_text,
                            AppLocksConfig.SAFE_QUESTION_MAX_LENGTH));
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setText("");
                    hintText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after any truncation has settled, so the button state reflects the final
                // text.
                refreshButtonState();
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; any other action is left to the default
                // handling.
                boolean isConsume = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInputPanel();
                    isConsume = true;
                }
                return isConsume;
            }
        });
    }

    /**
     * The answer is read once and handled by mode. Setup and change modes save the question and
     * answer pair and finish, while check mode compares encoded answers.
     */
    private void onClickOkBtn() {
        String answer = mAnswerEdit.getText().toString();
        switch (mRefreshType) {
            case REFRESH_TYPE_SETTING_PASSWORD_FIRST:
                // The selector text is either a default question or the custom one typed in its
                // editor.
                saveQuestionAnswer(mQuestionSelector.getText(), answer);
                // When the flow started from a locked app, the app is marked locked through
                // AppLockManager. Its package is returned, and the result code tells the caller
                // whether that succeeded.
                if (mFromType == AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_LOCK_APP) {
                    String appPkg = IntentExtras.getStringExtra(getIntent(), "extra.app_pkg_name");
                    if (TextUtils.isEmpty(appPkg)) {
                        // With no package name, this break leaves the switch at once: the
                        // password-finished flag is not set, the service is not started and the
                        // activity stays open.
                        break;
                    }
                    boolean result = AppLockManager.getInstance(this).appLockStateChanged(appPkg, true);
                    Intent intent = new Intent();
                    intent.putExtra("extra.app_pkg_name", appPkg);
                    setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                } else if (mFromType == AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_MENU) {
                    setResult(RESULT_OK);
                }
                // Marks password setup as complete before the lock service is started, on every
                // path that reaches this line.
                AppLocksConfig.setPasswordFinish(this, true);
                AppLockService.startLockServiceIfNeeded(getApplicationContext());
                hideSoftInputPanel();
                finish();
                break;

            case REFRESH_TYPE_CHANGE_SAFE_QUESTION:
                saveQuestionAnswer(mQuestionSelector.getText(), answer);
                setResult(RESULT_OK);
                hideSoftInputPanel();
                finish();
                break;

            case REFRESH_TYPE_CHECK_SAFE_QUESTION_FROM_FORGET_PW:
                // The typed answer is encoded the same way saveQuestionAnswer stored it, so equal
                // encodings mean a correct answer. A blank answer cannot reach this point, because
                // refreshButtonState keeps the button disabled.
                answer = AppLocksUtils.encodeMD5Data(answer);
                if (AppLocksConfig.getSafeQuestionAnswer(this).equals(answer)) {
                    hideSoftInputPanel();
                    answerRightCasesForForget();
                } else {
                    warnAndResetAnswer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Either moves on to the gesture screen in reset mode and waits for its result in
     * onActivityResult, or returns straight to the caller with the package name.
     */
    private void answerRightCasesForForget() {
        boolean resetPassword = IntentExtras.getBooleanExtra(getIntent(), EXTRA_RESET_PASSWORD, true);
        if (resetPassword) {
            Intent intent = new Intent(this, AppLocksGestureActivity.class);
            intent.putExtra("extra.from", AppLocksGestureActivity.TYPE_RESET_PASSWORD_FROM_FORGET);
            if (!TextUtils.isEmpty(mAppPkgName)) {
                intent.putExtra("extra.app_pkg_name", mAppPkgName);
            }
            // The reset type doubles as the request code, and onActivityResult matches on it to
            // forward the result.
            startActivityForResult(intent, AppLocksGestureActivity.TYPE_RESET_PASSWORD_FROM_FORGET);
        } else {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(mAppPkgName)) {
                intent.putExtra("extra.app_pkg_name", mAppPkgName);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The question is stored as typed, while the answer is persisted only in encoded form.
     */
    private void saveQuestionAnswer(String question, String answer) {
        AppLocksConfig.setSafeQuestion(this, question);
        answer = AppLocksUtils.encodeMD5Data(answer);
        AppLocksConfig.setSafeQuestionAnswer(this, answer);
    }

    /**
     * Enables the OK button only when the answer has non-whitespace text and one of the question
     * views does. For example, an answer of three spaces has a trimmed length of 0 and keeps the
     * button disabled. A new outlined drawable is built on each call, with stroke and text colors
     * chosen by state.
     */
    private void refreshButtonState() {
        int backgroundId;
        boolean isEnable;
        // Checks both question views, since check mode shows mQuestionText while the other modes
        // show the selector.
        boolean isValidQuestion = TextUtils.getTrimmedLength(mQuestionSelector.getText()) > 0
                || TextUtils.getTrimmedLength(mQuestionText.getText()) > 0;
        if (TextUtils.getTrimmedLength(mAnswerEdit.getText()) > 0 && isValidQuestion) {
            backgroundId = R.color.common_purple_highlight;
            isEnable = true;
        } else {
            backgroundId = R.color.common_dark_30;
            isEnable = false;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(getResources().getDimensionPixelOffset(R.dimen.applocks_bottom_btn_corner_width),
                getResources().getColor(backgroundId));
        drawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.applocks_bottom_btn_radius));
        mBtnOk.setBackgroundDrawable(drawable);
        mBtnOk.setTextColor(getResources().getColor(backgroundId));
        mBtnOk.setEnabled(isEnable);
        if (isEnable) {
            // Attaches a listener on each enabled refresh; onClickOkBtn reads the current mode and
            // field text at click time.
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickOkBtn();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The error hint is set after the field is cleared because setText("") runs the answer
     * watcher, which hides mAnswerEditHint. Reversing the order would hide the error at once, and
     * clearing the field also disables the OK button.
     */
    private void warnAndResetAnswer() {
        mAnswerEdit.setText("");
        mAnswerEditHint.setText(R.string.applocks_safe_question_answer_error_hint_text);
        mAnswerEditHint.setVisibility(View.VISIBLE);
    }

    private void hideSoftInputPanel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the answer field's window token, which is the window shared by every field
            // here, so this also hides a keyboard opened for the question editor.
            imm.hideSoftInputFromWindow(mAnswerEdit.getWindowToken(), 0);
        }
    }

    private void showSoftInputPanel(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first goes to the question list; the screen is left only when
        // ListSelectorView reports it did not handle the press.
        if (!mListSelectorView.onBackPressed()) {
            // Check and change modes leave at once with RESULT_CANCELED. First-time setup asks for
            // confirmation first and reports events when the dialog is shown and when leaving is
            // confirmed.
            if (mRefreshType == REFRESH_TYPE_CHECK_SAFE_QUESTION_FROM_FORGET_PW || mRefreshType == REFRESH_TYPE_CHANGE_SAFE_QUESTION) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setDescription(getString(R.string.applocks_safe_question_back_tip));
                dialog.setBtnContinue(getString(R.string.applocks_safe_question_back_ok_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        dialog.dismiss();
                        finish();
                        EventReporter2.reportEvent("al", "al_qsqdoc", 1);
                    }
                });
                dialog.setBtnCancel(getString(R.string.applocks_safe_question_back_cancel_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                EventReporter2.reportEvent("al", "al_qsqds", 1);
            }
        }
    }


    /* CommonTitleBar back listener */
    @Override
    public void onBackStack() {
        // The title-bar back arrow takes the same path as the hardware back key, including the
        // confirmation dialog.
        onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the reset screen's result code and data unchanged to this activity's caller, then
        // closes, so the caller gets one result for the whole forget-password flow.
        switch (requestCode) {
            case AppLocksGestureActivity.TYPE_RESET_PASSWORD_FROM_FORGET:
                setResult(resultCode, data);
                finish();
                break;
            default:
                ;
        }
    }
}
