/*
 * Runs a numeric keypad dialog, anchored to the bottom of the screen, that collects up to six
 * integer values in tabs. The dialog type read from the fragment arguments chooses the layout, the
 * tab labels and the prefilled values. Each tab keeps its own digit list: key presses, clear and
 * delete, and numbers arriving on event 17 edit the active tab's list, and showDigits mirrors that
 * list into the single EditText. On ok, close or the last confirm, applyValues parses the lists
 * into primaryValue through sixthValue, rounds them and packs them into a new KeyBoardModel, which
 * validateAndSubmit checks against the passed walls before calling KeyboardCallback.onConfirm.
 * resultDelivered records whether the caller has been told anything, so onDestroy can report
 * onCancel otherwise. Events registered in onActivityCreated and released in onDestroyView drive
 * the measure key's look and the room prompts that overlay the keypad.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.view.setting.SettingActivity;

import java.util.ArrayList;

public class KeyboardDialogFragment extends DialogFragment implements View.OnClickListener, EventBus.EventListener {

    /**
     * Tab indexes in the same order as tabViews and the six digit lists. Both activeTab and
     * selectedTabIndex hold these values, and onClick, appendDigit and deleteDigit compare
     * activeTab against them to pick the list a key edits.
     */
    private static final int TAB_1 = 0, TAB_2 = 1, TAB_3 = 2, TAB_4 = 3, TAB_5 = 4, TAB_6 = 5;
    /**
     * Action codes passed to deleteDigit: DELETE_CODE drops the last element of the active list
     * and CLEAR_CODE empties it.
     */
    private static final int DELETE_CODE = 5, CLEAR_CODE = 6;
    /**
     * Set from the "type" argument in onCreate. initViews may rewrite 2004 to 2002, and every
     * later check then sees 2002.
     */
    private int dialogType;
    /**
     * Replaced by a new object in applyValues on each submit and null before the first one. For
     * types 2002, 2008 and 2009 it is not replaced when boxModel is null.
     */
    private KeyBoardModel keyboardModel;
    private View keyboardView;
    private EditText inputEdit;
    private TextView keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyZero;
    private TextView confirmButton, closeButton, okButton, clearButton, deleteButton, measureButton;
    private WallModel wallModel;
    private OpeningModel openingModel;
    private BoxModel boxModel;
    /**
     * Wall that most fit checks compare against, through its distance and height. It comes from
     * the "referWall" argument; when it is null, the check helpers catch the resulting exception
     * and let the value pass.
     */
    private WallModel referWall;
    private KeyboardCallback keyboardListener;
    private boolean isSingleEntranceDoor;
    /**
     * Read from the arguments in onCreate. getInt returns 0 for a key that is absent.
     */
    private int wallLength, doorLength, onArcWall, showLength, hyLineLength, lineType, openThick, openStretchLength;
    private boolean isRoomWall;
    /**
     * Unit mode read from preferences, with 2 as the default. With 2 the digits are millimetres
     * and the hint says mm. Any other value shows the cm hint, and a value of 1 also makes
     * toDigitList drop a digit when filling and parseDigits multiply by 10 when parsing.
     */
    private int precision;
    /**
     * Parsed tab values in tab order, written by applyValues and read by validateAndSubmit.
     * primaryValue is not re-parsed for types 1004, 2001, 2004 and 2002, so for those types it
     * keeps whatever value it held before.
     */
    private int primaryValue, secondaryValue, thirdValue, fourthValue, fifthValue, sixthValue;
    /**
     * Index of the tab whose digit list receives digits, deletes, clears and event-17 numbers.
     */
    private int activeTab = 0;
    /**
     * Last action code handed to deleteDigit.
     */
    private int pendingAction = -1;
    /**
     * When true, roundValues snaps every parsed value to the nearest multiple of 10. initViews
     * reads it from a per-user setting whose default is true.
     */
    private boolean roundToTen;
    /**
     * True while tab 2 of types 31, 1001, 1002, 1003 and 1005 still holds its default. While it is
     * true, selecting tab 2 or submitting refills tab 2 from an AppConfig constant. It becomes
     * false on the first digit, delete or clear on tab 2 of those types, when an event-17 number
     * lands on tab 2, and in initViews when tab 2 is filled from a model or a height argument.
     */
    private boolean cFieldFresh = true;
    /**
     * Fresh flag shared by tab 3 of type 31, tab 1 of type 32, tab 5 of type 3002 and the first
     * fill of type 33. While it is true, those tabs are refilled with AppConfig.CANVAS_WIDTH_LIMIT
     * when selected or submitted. Typing or deleting clears it only for type 31 tab 3 and type 32
     * tab 1. An event-17 number on tab 3 or tab 5 clears it for any type, and initViews clears it
     * for type 3002 when a wall is passed.
     */
    private boolean dFieldFresh = true;
    /**
     * validateAndSubmit requires this for types 1003 and 1005. Selecting tab 5 sets it, and so
     * does initViews when it prefills from openingModel.
     */
    private boolean thickConfirmed;
    /**
     * Created together with the fragment, so it posts to the Looper of the thread that constructed
     * the fragment. postDisplay uses it to update the EditText from event callbacks.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set once onConfirm or onCancel has been delivered, so that onDestroy does not send a second
     * cancel. The keypad-restoring buttons of both overlays set it back to false.
     */
    private boolean resultDelivered = false;
    /**
     * Index of the highlighted tab, and the starting point from which tv_confirm looks for the
     * next visible tab. It can differ from activeTab, because a tab-1 click for types 1004, 2001,
     * 2004 and 2008 changes it without changing activeTab.
     */
    private int selectedTabIndex = 0;
    /**
     * The six tab views in index order. Each initViews run appends the same six views again.
     * highlightTab only reads indexes 0 to 5, and the duplicates are the same objects, so
     * highlighting is unaffected.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    /**
     * Name chosen in the open, box, pillar or stair tool view. onClick refreshes it from the
     * visible tool view at the start of every click, and applyValues copies it into the model.
     */
    private String currentName;
    private BoxToolView boxView;
    private StairToolView stairView;
    private OpenToolView openView;
    private PillarToolView pillarView;
    /**
     * One digit list per tab, holding mixed elements: Character from toDigitList, Integer from
     * appendDigit, and a String name appended by a tab-1 click for the name-picker types.
     * joinDigits concatenates their string forms.
     */
    private ArrayList tab1Digits, tab2Digits, tab3Digits, tab4Digits, tab5Digits, tab6Digits;
    /**
     * Per-tab flag set the first time a digit, delete or clear is pressed while that tab is
     * active. From then on, later presses on that tab no longer wipe the list first.
     */
    private boolean tab1Cleared = false, tab2Cleared = false, tab3Cleared = false, tab4Cleared = false, tab5Cleared = false, tab6Cleared = false;
    private TextView tab1View, tab2View, tab3View, tab4View, tab5View, tab6View;
    private BleController measureManager;

    /**
     * A value of -1 means there is no opening default in initViews. onCreate overwrites all four
     * fields with getInt, which returns 0 for an absent key, so -1 remains only when there are no
     * arguments or the caller passed -1.
     */
    private int openOffGroundDefault = -1;
    private int openHeightDefault = -1;
    private int openWidthDefault = -1;
    private int openStepDefault = -1;
    /**
     * Holds 0 or 1. It lets the "too fast" toast appear once per run of rapid measure presses, and
     * it goes back to 0 whenever a command is sent.
     */
    private int measureRetryCount;

    /**
     * Reads precision before the arguments so that later digit conversions use it. Without
     * arguments every field keeps its initializer, so dialogType is 0 and none of the type
     * branches in initViews or applyValues run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        precision = PreferenceStore.getInstance().getInt("precision", 2);
        Bundle args = getArguments();
        if (args != null) {
            dialogType = args.getInt("type");
            openingModel = (OpeningModel) args.getSerializable("open_model");
            boxModel = (BoxModel) args.getSerializable("box_model");
            wallModel = (WallModel) args.getSerializable("wall_model");
            lineType = args.getInt("linetype");
            doorLength = args.getInt("doorLength", 0);
            showLength = args.getInt("showLength", 0);
            wallLength = args.getInt("wallLength", 0);
            onArcWall = args.getInt("onArcWall", 0);
            isSingleEntranceDoor = args.getBoolean("isSingleEntranceDoor");
            isRoomWall = args.getBoolean("isRoomWall");
            openThick = args.getInt("openThick");
            openOffGroundDefault = args.getInt("openOffGround");
            openStretchLength = args.getInt("openStretchLength");
            openHeightDefault = args.getInt("openHeight");
            openWidthDefault = args.getInt("openWidth");
            openStepDefault = args.getInt("openStep");
            // 斜墙辅助线長度
            hyLineLength = args.getInt("hyLineLength");
            referWall = (WallModel) args.getSerializable("referWall");
        }
        Logger.e("thread", "ui" + Thread.currentThread().getName());
    }

    /**
     * Subscribes to events 17, 49, 51, 15 and 14. onDestroyView releases the same five, so the two
     * lists must change together. For a DialogFragment this runs after onCreateDialog, so
     * keyboardView and measureButton already exist when onEvent fires.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.register(17, this);
        EventBus.register(49, this);
        EventBus.register(51, this);
        EventBus.register(15, this);
        EventBus.register(14, this);
    }

    /**
     * Single handler for every key, tab and button of the keypad. A click runs in stages: it
     * refreshes currentName from the tool view, wipes the prefilled digits of the active tab on
     * that tab's first key press, and then acts on the id. Whatever was clicked, it then
     * highlights selectedTabIndex and resets the unit hint.
     */
    @Override
    public void onClick(View v) {
        // The close icon leaves without parsing anything. resultDelivered is set only when a
        // listener exists, and with no listener onDestroy has nothing to report either.
        if (v.getId() == R.id.img_close_keyboard) {
            if (keyboardListener != null) {
                keyboardListener.onCancel();
                resultDelivered = true;
            }
            dismiss();
            return;
        }
        // Read before the switch so that the tab-1 append and the submit below both use the name
        // currently chosen in the tool view. These tool views are looked up in initViews.
        if (dialogType == 1004) {
            currentName = openView.getCurrentName();
        } else if (dialogType == 2001 || dialogType == 2004) {
            currentName = boxView.getCurrentName();
        } else if (dialogType == 2002) {
            currentName = pillarView.getCurrentName();
        } else if (dialogType == 2008) {
            currentName = stairView.getCurrentName();
        }

        // First-press handling, reached only by digit, clear and delete keys.
        if (v.getId() == R.id.tv_one || v.getId() == R.id.tv_two || v.getId() == R.id.tv_three
                || v.getId() == R.id.tv_four || v.getId() == R.id.tv_five || v.getId() == R.id.tv_six
                || v.getId() == R.id.tv_seven || v.getId() == R.id.tv_eight || v.getId() == R.id.tv_nine
                || v.getId() == R.id.tv_zero || v.getId() == R.id.tv_clear
                || v.getId() == R.id.delete) {
            // A first digit or clear empties the prefilled list, so the typed value replaces it. A
            // first delete keeps the list and only trims it. Example: tab 1 shows 2400 and
            // tab1Cleared is false; pressing 5 empties the list and sets the flag, and appendDigit
            // then leaves 5 rather than 24005.
            if (activeTab == TAB_1 && !tab1Cleared) {
                tab1Cleared = true;
                if (v.getId() != R.id.delete) {
                    tab1Digits.clear();
                    showDigits(tab1Digits);
                }
            }
            if (activeTab == TAB_2 && !tab2Cleared) {
                tab2Cleared = true;
                if (v.getId() != R.id.delete) {
                    tab2Digits.clear();
                    showDigits(tab2Digits);
                }
            }
            if (activeTab == TAB_3 && !tab3Cleared) {
                tab3Cleared = true;
                if (v.getId() != R.id.delete) {
                    tab3Digits.clear();
                    showDigits(tab3Digits);
                }
            }
            if (activeTab == TAB_4 && !tab4Cleared) {
                tab4Cleared = true;
                if (v.getId() != R.id.delete) {
                    tab4Digits.clear();
                    showDigits(tab4Digits);
                }
            }
            if (activeTab == TAB_5 && !tab5Cleared) {
                tab5Cleared = true;
                if (v.getId() != R.id.delete) {
                    tab5Digits.clear();
                    showDigits(tab5Digits);
                }
            }
            if (activeTab == TAB_6 && !tab6Cleared) {
                tab6Cleared = true;
                if (v.getId() != R.id.delete) {
                    tab6Digits.clear();
                    showDigits(tab6Digits);
                }
            }
        }
        // A tab click shows the right tool view, sets activeTab and selectedTabIndex, and for a
        // still-fresh field replaces the list with its default before displaying it.
        switch (v.getId()) {
            // For types whose tab 1 is a name picker, this shows that type's tool view and appends
            // currentName to tab1Digits. activeTab is left unchanged, so digit keys keep editing
            // whichever tab was active before.
            case R.id.tv01:
                if (dialogType == 1004) {
                    openView.setVisibility(View.VISIBLE);
                    boxView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                    stairView.setVisibility(View.GONE);
                } else if (dialogType == 2001 || dialogType == 2004) {
                    boxView.setVisibility(View.VISIBLE);
                    openView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                    stairView.setVisibility(View.GONE);
                } else if (dialogType == 2002) {

                    boxView.setVisibility(View.GONE);
                    openView.setVisibility(View.GONE);
                    stairView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.VISIBLE);
                } else if (dialogType == 2008) {
                    boxView.setVisibility(View.GONE);
                    openView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                    stairView.setVisibility(View.VISIBLE);
                } else {
                    boxView.setVisibility(View.GONE);
                    openView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                    stairView.setVisibility(View.GONE);
                }
                if (dialogType == 1004 || dialogType == 2001 || dialogType == 2004 || dialogType == 2008) {
                    tab1Digits.add(currentName);
                } else {
                    activeTab = TAB_1;
                    // Type 32 refills tab 1 with the digits of AppConfig.CANVAS_WIDTH_LIMIT until
                    // the user edits that tab.
                    if (dialogType == 32 && dFieldFresh) {
                        tab1Digits.clear();
                        tab1Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                    }
                    showDigits(tab1Digits);
                }
                selectedTabIndex = 0;
                break;
            case R.id.tv02:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                stairView.setVisibility(View.GONE);
                activeTab = TAB_2;
                // While cFieldFresh is true, every selection of tab 2 refills it: type 31 with
                // DEFAULT_WALL_HEIGHT, types 1003 and 1005 with DRAW_LIMIT, and types 1001 and
                // 1002 with SYNC_BATCH_SIZE. Other types just show the stored digits.
                if (dialogType == 31 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DEFAULT_WALL_HEIGHT);
                    showDigits(tab2Digits);
                } else if (dialogType == 1003 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                    showDigits(tab2Digits);
                } else if (dialogType == 1005 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                    showDigits(tab2Digits);
                } else if (dialogType == 1002 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                    showDigits(tab2Digits);
                } else if (dialogType == 1001 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                    showDigits(tab2Digits);
                } else {
                    showDigits(tab2Digits);
                }
                selectedTabIndex = 1;
                break;
            case R.id.tv03:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                stairView.setVisibility(View.GONE);
                activeTab = TAB_3;
                // Type 31 refills tab 3 with AppConfig.CANVAS_WIDTH_LIMIT until that tab is
                // edited.
                if (dialogType == 31 && dFieldFresh) {
                    tab3Digits.clear();
                    tab3Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                    showDigits(tab3Digits);
                } else {
                    showDigits(tab3Digits);
                }
                selectedTabIndex = 2;
                break;
            case R.id.tv04:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                stairView.setVisibility(View.GONE);
                activeTab = TAB_4;
                showDigits(tab4Digits);
                selectedTabIndex = 3;
                break;
            case R.id.tv05:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                stairView.setVisibility(View.GONE);
                activeTab = TAB_5;
                // Type 3002 refills tab 5 from AppConfig.CANVAS_WIDTH_LIMIT while dFieldFresh is
                // true. appendDigit does not clear the flag for this tab; only an event-17 number
                // or a wall passed in initViews clears it.
                if (dialogType == 3002 && dFieldFresh) {
                    tab5Digits.clear();
                    tab5Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                    showDigits(tab5Digits);
                } else {
                    showDigits(tab5Digits);
                }
                selectedTabIndex = 4;
                // For types 1003 and 1005, visiting tab 5 satisfies the thickConfirmed rule in
                // validateAndSubmit. Without this visit, a submit is refused unless initViews
                // prefilled the values from openingModel.
                if (dialogType == 1003 || dialogType == 1005) {
                    thickConfirmed = true;
                }
                break;
            case R.id.tv06:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                stairView.setVisibility(View.GONE);
                activeTab = TAB_6;
                showDigits(tab6Digits);
                selectedTabIndex = 5;
                break;
            // Digit keys go through appendDigit, which handles fresh defaults and leading zeros
            // before storing the digit.
            case R.id.tv_one:
                appendDigit(1);
                break;
            case R.id.tv_two:
                appendDigit(2);
                break;
            case R.id.tv_three:
                appendDigit(3);
                break;
            case R.id.tv_four:
                appendDigit(4);
                break;
            case R.id.tv_five:
                appendDigit(5);
                break;
            case R.id.tv_six:
                appendDigit(6);
                break;
            case R.id.tv_seven:
                appendDigit(7);
                break;
            case R.id.tv_eight:
                appendDigit(8);
                break;
            case R.id.tv_nine:
                appendDigit(9);
                break;
            case R.id.tv_zero:
                appendDigit(0);
                break;
            // On a tab's first press the list was already emptied above, so the CLEAR_CODE pass
            // then finds it empty.
            case R.id.tv_clear:
                pendingAction = CLEAR_CODE;
                deleteDigit(pendingAction);
                break;
            // Ok first puts defaults back into fields that are still fresh, so an untouched tab
            // submits its default. It then parses all six lists, marks the model as not closed and
            // validates. isClose is set on the object applyValues just created, so keyboardModel
            // must be non-null at this point; types 2002, 2008 and 2009 with a null boxModel leave
            // it at its previous value.
            case R.id.tv_ok:

                if (dialogType == 31 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DEFAULT_WALL_HEIGHT);
                }
                if (dialogType == 3002 && dFieldFresh) {
                    tab5Digits.clear();
                    tab5Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                }
                if (dialogType == 1003 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                }
                if (dialogType == 1005 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                }
                if (dialogType == 1001 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                }
                if (dialogType == 1002 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                }
                if (dialogType == 31 && dFieldFresh) {
                    tab3Digits.clear();
                    tab3Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                }
                applyValues(tab1Digits, tab2Digits, tab3Digits, tab4Digits, tab5Digits, tab6Digits);
                keyboardModel.isClose = false;
                validateAndSubmit();
                break;
            // Close runs the same submit path as ok with isClose set to true, and puts back the
            // same fresh defaults except tab 5 of type 3002. initViews disables this button for
            // many types.
            case R.id.tv_close:
                if (dialogType == 31 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DEFAULT_WALL_HEIGHT);
                }
                if (dialogType == 1003 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                }
                if (dialogType == 1005 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                }
                if (dialogType == 1001 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                }
                if (dialogType == 1002 && cFieldFresh) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                }
                if (dialogType == 31 && dFieldFresh) {
                    tab3Digits.clear();
                    tab3Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                }
                applyValues(tab1Digits, tab2Digits, tab3Digits, tab4Digits, tab5Digits, tab6Digits);
                keyboardModel.isClose = true;
                validateAndSubmit();
                break;
            case R.id.delete:
                pendingAction = DELETE_CODE;
                deleteDigit(pendingAction);
                break;
            // Confirm advances to the first visible tab after selectedTabIndex by clicking it,
            // which re-enters onClick. Only when no later tab is visible does it submit like ok.
            // Example: on tab 1 with tab 2 visible, it selects tab 2; on index 4 with tab 6 not
            // visible, or on index 5, it submits.
            case R.id.tv_confirm:
                TextView currentTextView = null;
                if (selectedTabIndex == 0) {
                    if (tab2View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab2View;
                    } else if (tab3View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab3View;
                    } else if (tab4View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab4View;
                    } else if (tab5View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab5View;
                    } else if (tab6View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab6View;
                    }
                } else if (selectedTabIndex == 1) {
                    if (tab3View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab3View;
                    } else if (tab4View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab4View;
                    } else if (tab5View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab5View;
                    } else if (tab6View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab6View;
                    }
                } else if (selectedTabIndex == 2) {
                    if (tab4View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab4View;
                    } else if (tab5View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab5View;
                    } else if (tab6View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab6View;
                    }
                } else if (selectedTabIndex == 3) {
                    if (tab5View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab5View;
                    } else if (tab6View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab6View;
                    }
                } else if (selectedTabIndex == 4) {
                    if (tab6View.getVisibility() == View.VISIBLE) {
                        currentTextView = tab6View;
                    }
                }
                // When a later tab is found, the nested onClick does all the work, and the outer
                // call then only re-highlights.
                if (currentTextView != null) {
                    currentTextView.performClick();
                } else {
                    if (dialogType == 31 && cFieldFresh) {
                        tab2Digits.clear();
                        tab2Digits = toDigitList(AppConfig.DEFAULT_WALL_HEIGHT);
                    }
                    if (dialogType == 3002 && dFieldFresh) {
                        tab5Digits.clear();
                        tab5Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                    }
                    if (dialogType == 1003 && cFieldFresh) {
                        tab2Digits.clear();
                        tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                    }
                    if (dialogType == 1005 && cFieldFresh) {
                        tab2Digits.clear();
                        tab2Digits = toDigitList(AppConfig.DRAW_LIMIT);
                    }
                    if (dialogType == 1001 && cFieldFresh) {
                        tab2Digits.clear();
                        tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                    }
                    if (dialogType == 1002 && cFieldFresh) {
                        tab2Digits.clear();
                        tab2Digits = toDigitList(AppConfig.SYNC_BATCH_SIZE);
                    }
                    if (dialogType == 31 && dFieldFresh) {
                        tab3Digits.clear();
                        tab3Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
                    }
                    applyValues(tab1Digits, tab2Digits, tab3Digits, tab4Digits, tab5Digits, tab6Digits);
                    keyboardModel.isClose = false;
                    validateAndSubmit();
                }
                break;
            // The measure key sends the measure command to the device; the number that later fills
            // a tab arrives through onEvent.
            case R.id.tv_measure:
                startMeasure();
                break;
        }
        // Runs after every click, including a confirm whose nested click already did the same
        // work. The hint is mm when precision is 2 and cm otherwise.
        highlightTab(selectedTabIndex);
        if (dialogType == 31 && activeTab == TAB_5 && lineType == 1) {
            if (precision == 2) {
                inputEdit.setHint("mm");
            } else {
                inputEdit.setHint("cm");
            }
        } else {
            if (precision == 2) {
                inputEdit.setHint("mm");
            } else {
                inputEdit.setHint("cm");
            }
        }
    }

    /**
     * 发送测量指令，快速点击时提示
     */
    private void triggerMeasure() {
        // IdGenerator.isDebounceElapsed decides whether to send. Inside the window, only the first
        // extra press shows a toast, because measureRetryCount becomes 1 and stays 1 until a send
        // succeeds.
        if (IdGenerator.isDebounceElapsed()) {
            measureRetryCount = 0;
            measureManager.writeMeasureCommand();
            showToast("已发送");
        } else if (measureRetryCount == 0) {
            measureRetryCount = 1;
            showToast("快速点击无效，请2s后再试");
        }
    }

    /**
     * Checks the connection, then readiness, then the press debounce, and writes the measure
     * command only when all three pass. A disconnected controller gets a reconnect request. Unlike
     * triggerMeasure, a sent command shows no toast, and nothing here waits for a reading.
     */
    private void startMeasure() {
        boolean connecResult = measureManager.isConnected(); // 有否连接到设备
        boolean measureSupported = measureManager.isReady();
        if (!connecResult) {
            showToast("蓝牙断开,请确认测量仪是否打开!");
            measureManager.reconnect();
        } else if (!measureSupported) {
            showToast("当前设备不支持 直接测量功能");
        } else {
            if (IdGenerator.isDebounceElapsed()) {
                measureRetryCount = 0;
                measureManager.writeMeasureCommand();
            } else if (measureRetryCount == 0) {
                measureRetryCount = 1;
                showToast("快速点击无效，请2s后再试");
            }
        }
    }

    /**
     * Deselects every tab view and then selects the one at index. index must be 0 to 5, or the
     * list lookup throws.
     */
    private void highlightTab(int index) {
        for (TextView tv : tabViews) {
            tv.setSelected(false);
        }
        tabViews.get(index).setSelected(true);
    }


    /**
     * Turns a number into its decimal characters for a tab list. With precision 1 the last
     * character is dropped, which truncates millimetres to whole centimetres: 2405 becomes
     * '2','4','0', shown as 240, and parseDigits later turns it into 2400. A one-character value
     * such as 5 is kept. A negative number keeps its '-' character.
     */
    public ArrayList toDigitList(int number) {
        int dc = number;
        String dt = dc + "";
        dt.trim();
        ArrayList tmpList = new ArrayList();
        for (int i = 0; i < dt.length(); ++i) {
            tmpList.add(dt.charAt(i));
        }
        if (precision == 1 && tmpList.size() > 1) {
            tmpList.remove(tmpList.size() - 1);
        }
        return tmpList;
    }

    /**
     * 校验输入并回调结果
     */
    private void validateAndSubmit() {
        // Dispatches on dialogType. Each branch stops at the first failed rule with a toast and
        // leaves the dialog open; on success it sets resultDelivered before calling onConfirm.
        // Type 3002 needs a nonzero width and depth, and width plus margin within the wall
        // distance: with distance 3000, width 2800 and margin 300 the sum is 3100 and is refused.
        // Without a listener the 3002 branch skips the checks and just dismisses.
        if (dialogType == 3002) {
            if (keyboardListener != null) {
                if (primaryValue == 0) {
                    Toast.makeText(getActivity(), "请输入宽！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (secondaryValue == 0) {
                    Toast.makeText(getActivity(), "请输入进深！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (wallModel != null && primaryValue + thirdValue > wallModel.distance) {
                    Toast.makeText(getActivity(), "边距加宽不能大于墙长!", Toast.LENGTH_SHORT).show();
                    return;
                }
                resultDelivered = true;
                keyboardListener.onConfirm(keyboardModel);
            }
            getDialog().dismiss();
        } else if (dialogType == 4001) {
            if (primaryValue < 20) {
                Toast.makeText(getActivity(), getString(R.string.input_length_short), Toast.LENGTH_SHORT).show();
            } else if (200000 < primaryValue) {
                Toast.makeText(getActivity(), getString(R.string.input_length_long), Toast.LENGTH_SHORT).show();
            } else if (secondaryValue < 20) {
                Toast.makeText(getActivity(), getString(R.string.input_length_short), Toast.LENGTH_SHORT).show();
            } else if (200000 < secondaryValue) {
                Toast.makeText(getActivity(), getString(R.string.input_length_long), Toast.LENGTH_SHORT).show();
            } else if (primaryValue < doorLength) {
                showToast(getString(R.string.wall_sd_gt_door));
            } else if (primaryValue < doorLength + thirdValue) {
                showToast(getString(R.string.dis_exceed));
            } else if (keyboardListener != null) {
                resultDelivered = true;
                keyboardListener.onConfirm(keyboardModel);
            }
        } else {
            switch (dialogType) {
                // The too-short rule applies only when no wall was passed. With a wall, any length
                // up to 200000 is accepted.
                case 31:
                    if (primaryValue < 20 && wallModel == null) {
                        Toast.makeText(getActivity(), "输入长度过短！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (200000 < primaryValue) {
                        Toast.makeText(getActivity(), "输入长度过长！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (keyboardListener != null) {
                        resultDelivered = true;
                        keyboardListener.onConfirm(keyboardModel);
                    }
                    getDialog().dismiss();
                    break;
                // The value must lie between 80 and 600 inclusive.
                case 32:
                    if (primaryValue < 80) {
                        Toast.makeText(getActivity(), "墙厚输入过小！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (600 < primaryValue) {
                        Toast.makeText(getActivity(), "墙厚输入过大！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (keyboardListener != null) {
                        resultDelivered = true;
                        keyboardListener.onConfirm(keyboardModel);
                    }
                    getDialog().dismiss();
                    break;
                // Both values must lie between 80 and 600. Only a failure of the first value
                // switches back to tab 1 and shows its digits; a failure of the second leaves the
                // current tab as it is.
                case 33:
                    if (primaryValue < 80) {
                        Toast.makeText(getActivity(), "墙1厚输入过小！", Toast.LENGTH_SHORT).show();
                        activeTab = TAB_1;
                        selectedTabIndex = 0;
                        showDigits(tab1Digits);
                        highlightTab(selectedTabIndex);
                        break;
                    }
                    if (600 < primaryValue) {
                        Toast.makeText(getActivity(), "墙1厚输入过大！", Toast.LENGTH_SHORT).show();
                        activeTab = TAB_1;
                        selectedTabIndex = 0;
                        showDigits(tab1Digits);
                        highlightTab(selectedTabIndex);
                        break;
                    }
                    if (secondaryValue < 80) {
                        Toast.makeText(getActivity(), "墙2厚输入过小！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (600 < secondaryValue) {
                        Toast.makeText(getActivity(), "墙2厚输入过大！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (keyboardListener != null) {
                        resultDelivered = true;
                        keyboardListener.onConfirm(keyboardModel);
                    }
                    getDialog().dismiss();
                    break;
                // Width and height must be nonzero. For this type checkDoorFits reads the
                // straightWin fields rather than the door fields.
                case 1001:
                    if (keyboardListener != null) {
                        if (primaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入窗宽！", Toast.LENGTH_SHORT).show();
                        } else if (secondaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入窗高！", Toast.LENGTH_SHORT).show();
                        } else if (checkDoorFits(dialogType, keyboardModel)) {
                            resultDelivered = true;
                            keyboardListener.onConfirm(keyboardModel);
                            getDialog().dismiss();
                        }
                    }
                    break;
                // Width, height and the tab-5 value must all be nonzero before checkWaveWinFits
                // runs.
                case 1002:
                    if (keyboardListener != null) {
                        if (primaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入窗宽！", Toast.LENGTH_SHORT).show();
                        } else if (secondaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入窗高！", Toast.LENGTH_SHORT).show();
                        } else if (fifthValue == 0) {
                            Toast.makeText(getActivity(), "请输入进深！", Toast.LENGTH_SHORT).show();
                        } else if (checkWaveWinFits(keyboardModel)) {
                            resultDelivered = true;
                            keyboardListener.onConfirm(keyboardModel);
                            getDialog().dismiss();
                        }
                    }
                    break;
                // After rounding, tab 5 must lie between 1 and 500, and tab 5 must have been
                // visited. The accepted value is copied into model.thick before checkDoorFits
                // runs.
                case 1003:
                case 1005:
                    if (keyboardListener != null) {
                        if (primaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入宽度！", Toast.LENGTH_SHORT).show();
                        } else if (secondaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入高度！", Toast.LENGTH_SHORT).show();
                        } else if (fifthValue <= 0) {
                            Toast.makeText(getActivity(), "请输入厚度！", Toast.LENGTH_SHORT).show();
                        } else if (fifthValue > 500) {
                            Toast.makeText(getActivity(), "墙厚不能大于500mm！", Toast.LENGTH_SHORT).show();
                        } else if (!thickConfirmed) {
                            Toast.makeText(getActivity(), "请确认墙厚!", Toast.LENGTH_LONG).show();
                        } else {
                            keyboardModel.thick = fifthValue;
                            if (checkDoorFits(dialogType, keyboardModel)) {
                                resultDelivered = true;
                                keyboardListener.onConfirm(keyboardModel);
                                getDialog().dismiss();
                            }
                        }
                    }
                    break;
                // The name test is a substring test against one string, so any part of it matches,
                // not only a whole listed item. A match skips the length and width checks, and a
                // null currentName throws from contains.
                case 1004:
                    if (keyboardListener != null) {
                        if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(currentName)) {
                            if (checkBoxFits(keyboardModel)) {
                                resultDelivered = true;
                                keyboardListener.onConfirm(keyboardModel);
                                getDialog().dismiss();
                            }
                        } else if (fourthValue == 0) {
                            Toast.makeText(getActivity(), "请输入长度！", Toast.LENGTH_SHORT).show();
                        } else if (fifthValue == 0) {
                            Toast.makeText(getActivity(), "请输入宽度！", Toast.LENGTH_SHORT).show();
                        } else if (checkBoxFits(keyboardModel)) {
                            resultDelivered = true;
                            keyboardListener.onConfirm(keyboardModel);
                            getDialog().dismiss();
                        }
                    }
                    break;
                // On an arc wall (onArcWall 1) the tabs hold height, depth and ground, so only the
                // first two must be nonzero. Otherwise width, height and depth must be nonzero.
                // Both paths end with checkWaveWinHeight, which compares against wallModel.
                case 1006:
                    if (keyboardListener != null) {
                        if (onArcWall == 1) {
                            if (primaryValue == 0) {
                                Toast.makeText(getActivity(), "请输入窗高！", Toast.LENGTH_SHORT).show();
                            } else if (secondaryValue == 0) {
                                Toast.makeText(getActivity(), "请输入弧深！", Toast.LENGTH_SHORT).show();
                            } else if (checkWaveWinHeight(keyboardModel)) {
                                resultDelivered = true;
                                keyboardListener.onConfirm(keyboardModel);
                                getDialog().dismiss();
                            }
                        } else if (primaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入窗宽！", Toast.LENGTH_SHORT).show();
                        } else if (secondaryValue == 0) {
                            Toast.makeText(getActivity(), "请输入窗高！", Toast.LENGTH_SHORT).show();
                        } else if (thirdValue == 0) {
                            Toast.makeText(getActivity(), "请输入弧深！", Toast.LENGTH_SHORT).show();
                        } else if (checkWaveWinHeight(keyboardModel)) {
                            resultDelivered = true;
                            keyboardListener.onConfirm(keyboardModel);
                            getDialog().dismiss();
                        }
                    }
                    break;
                // The first four values must be nonzero; the fifth, the ground distance, may be 0.
                case 1007:
                    if (keyboardListener != null) {
                        if (primaryValue == 0) {
                            showToast("请输入窗长1");
                        } else if (secondaryValue == 0) {
                            showToast("请输入窗长2");
                        } else if (thirdValue == 0) {
                            showToast("请输入进深");
                        } else if (fourthValue == 0) {
                            showToast("请输入高度");
                        } else if (checkStraightWinHeight(keyboardModel)) {
                            resultDelivered = true;
                            keyboardListener.onConfirm(keyboardModel);
                            getDialog().dismiss();
                        }
                    }
                    break;
                // No checks at all: whatever was entered is reported.
                case 2001:
                    if (keyboardListener != null) {
                        resultDelivered = true;
                        keyboardListener.onConfirm(keyboardModel);
                    }
                    getDialog().dismiss();
                    break;
                // The substring test on the name picks the diameter fields and zeroes both
                // lengths; otherwise the diameter is zeroed and both lengths must be positive.
                // Zeroing the fields of the other shape keeps them out of the reported model.
                case 2002:
                    if (keyboardListener != null) {
                        if ("圆柱裸管道".contains(keyboardModel.name)) {
                            keyboardModel.specificwayWidth = 0;
                            keyboardModel.specificwayLength = 0;
                            if (keyboardModel.diameter <= 0) {
                                showToast("请输入直径");
                                break;
                            }
                        } else {
                            keyboardModel.diameter = 0;
                            if (keyboardModel.specificwayWidth <= 0) {
                                showToast("请输入柱长1");
                                break;
                            }
                            if (keyboardModel.specificwayLength <= 0) {
                                showToast("请输入柱长2");
                                break;
                            }
                        }
                        // If the box has neither point, or both points sit at 0,0, the two
                        // distances are zeroed; otherwise the single margin is zeroed and both
                        // distances must be positive. The right-hand test calls equals on both
                        // points, so the points are expected to be both null or both set.
                        if (boxModel.droopPoint == null && boxModel.contraryPoint == null || (boxModel.contraryPoint.equals(0, 0) && boxModel.droopPoint.equals(0, 0))) {
                            keyboardModel.stinkpotDis1 = 0;
                            keyboardModel.stinkpotDis2 = 0;
                        } else {
                            keyboardModel.specificwayMargin = 0;
                            if (keyboardModel.stinkpotDis1 <= 0) {
                                showToast("请输入边距1");
                                break;
                            }
                            if (keyboardModel.stinkpotDis2 <= 0) {
                                showToast("请输入边距2");
                                break;
                            }
                        }
                        if (checkSpecificWidth(keyboardModel)) {
                            resultDelivered = true;
                            keyboardListener.onConfirm(keyboardModel);
                            getDialog().dismiss();
                        }
                    }
                    break;
                case 2003:
                    // The listener is tested first, so without one the beam check never runs and
                    // nothing happens.
                    if (keyboardListener != null && checkBeamHeight(dialogType, keyboardModel)) {
                        resultDelivered = true;
                        keyboardListener.onConfirm(keyboardModel);
                        getDialog().dismiss();
                    }
                    break;
                // Width, length and height must all be positive. The same point rule as type 2002
                // then decides between one margin and two distances.
                case 2008:
                    if (keyboardListener != null) {
                        if (keyboardModel.specificwayWidth <= 0) {
                            showToast("请输入梯宽");
                        } else if (keyboardModel.specificwayLength <= 0) {
                            showToast("请输入梯长");
                        } else if (keyboardModel.straightWinHeight <= 0) {
                            showToast("请输入梯高");
                        } else {
                            if (boxModel.droopPoint == null && boxModel.contraryPoint == null || (boxModel.contraryPoint.equals(0, 0) && boxModel.droopPoint.equals(0, 0))) {
                                keyboardModel.stinkpotDis1 = 0;
                                keyboardModel.stinkpotDis2 = 0;
                            } else {
                                keyboardModel.specificwayMargin = 0;
                                if (keyboardModel.stinkpotDis1 <= 0) {
                                    showToast("请输入边距1");
                                    break;
                                }
                                if (keyboardModel.stinkpotDis2 <= 0) {
                                    showToast("请输入边距2");
                                    break;
                                }
                            }
                            if (checkStairWidth(keyboardModel)) {
                                resultDelivered = true;
                                keyboardListener.onConfirm(keyboardModel);
                                getDialog().dismiss();
                            }
                        }
                    }
                    break;
                // The length must be positive, and the second value must lie between 1 and 1000.
                // The dialog is dismissed even without a listener.
                case 2009:
                    if (primaryValue <= 0) {
                        Toast.makeText(getActivity(), "请输入墙长！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (secondaryValue <= 0) {
                        Toast.makeText(getActivity(), "请输入墙厚！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (secondaryValue > 1000) {
                        Toast.makeText(getActivity(), "隔断墙厚度输入过大,请重新输入！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (keyboardListener != null) {
                        resultDelivered = true;
                        keyboardListener.onConfirm(keyboardModel);
                    }
                    getDialog().dismiss();
                    break;
                // For any other type nothing happens and the dialog stays open.
                default:
                    break;
            }
        }
    }

    /**
     * Refuses when the stair width plus margin exceeds the reference wall distance. A distance of
     * 0 or less turns the check off. Example: distance 3000, width 1200 and margin 1900 give 3100,
     * which is refused. Any exception, including a null referWall, is printed and the value
     * passes.
     */
    private boolean checkStairWidth(KeyBoardModel model) {
        try {
            int specificwayWidth = model.specificwayWidth;    // 梯宽
            int specificwayMargin = model.specificwayMargin;  // 边距
            float refDistance = referWall.distance;
            if (refDistance > 0 && specificwayWidth + specificwayMargin > refDistance) {
                showToast("梯宽加边距不能超过墙长");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The same rule without the positive-distance guard, so a wall with distance 0 refuses any
     * positive width. A null referWall is caught, and the check then passes.
     */
    private boolean checkSpecificWidth(KeyBoardModel model) {
        try {
            if (model.specificwayWidth + model.specificwayMargin > referWall.distance) {
                showToast("宽度加边距不能超过墙长");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Named fixtures get a fixed footprint in place of the entered size, chosen by the first test
     * that matches. The first three tests are substring tests and the last two are exact matches.
     * Other names use boxWidth as the height and boxLength as the width. Ground plus height must
     * then fit the wall height, and width plus margin the wall distance: "燃气表" with ground 2600 on
     * a 2800 wall gives 2900 and is refused.
     */
    private boolean checkBoxFits(KeyBoardModel model) {
        try {
            int height = 0, width = 0;
            int ground = model.boxGround;
            int margin = model.boxMargin;
            if ("强插 弱插 插座 开关".contains(currentName)) {
                height = 100;
                width = 100;
            } else if ("燃气表  ".contains(currentName)) {
                height = 300;
                width = 250;
            } else if ("门禁".contains(currentName)) {
                height = 250;
                width = 250;
            } else if ("水表".equals(currentName)) {
                height = 0;
                width = 120;
            } else if ("上水口".equals(currentName)) {
                height = 200;
                width = 40;
            } else {
                height = model.boxWidth;
                width = model.boxLength;
            }

            if (ground + height > referWall.height) {
                showToast("离地加高度不能超过墙高");
                return false;
            }
            if (width + margin > referWall.distance) {
                showToast("宽度加边距不能超过墙长");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only the beam's height above the ground is checked, and it must be strictly below
     * referWall.height, so a beam exactly at the wall height is refused.
     */
    private boolean checkBeamHeight(int type, KeyBoardModel model) {
        try {
            if (model.beamGround >= referWall.height) {
                showToast("离地高度不能超过墙高度");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Compares against wallModel rather than referWall: height plus ground must not exceed the
     * wall height, and equality passes. A null wallModel is caught, and the check then passes.
     */
    private boolean checkWaveWinHeight(KeyBoardModel model) {
        try {
            int height = model.waveWinHeight;
            int width = model.waveWinWidth;
            if (height + model.waveWinGround > wallModel.height) {
                showToast("高度加离地不能超过墙高");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Height plus ground must not exceed referWall.height. Equality passes, and an exception lets
     * the value through.
     */
    private boolean checkStraightWinHeight(KeyBoardModel model) {
        try {
            if (model.straightWinHeight + model.straightWinGround > referWall.height) {
                showToast("高度加离地不能超过墙高度");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Checks width plus margin against the wall distance, then height plus ground against the wall
     * height. The first failure decides the toast.
     */
    private boolean checkWaveWinFits(KeyBoardModel model) {
        try {
            int width = model.waveWinWidth;
            int height = model.waveWinHeight;
            int margin = model.waveWinMargin;
            int ground = model.waveWinGround;
            if (width + margin > referWall.distance) {
                showToast("宽度加边距不能超过墙长");
                return false;
            }
            if (height + ground > referWall.height) {
                showToast("高度加离地不能超过墙高");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Picks the fields by type: 1005 ignores the stage height, 1001 uses the straightWin fields,
     * and other types use the door fields. A width under 10 is refused, height plus stage must fit
     * the wall height, and width plus margin may exceed the wall distance by at most 10. Example:
     * distance 3000, width 900 and margin 2108 are 8 over and accepted; margin 2112 is 12 over and
     * refused.
     */
    private boolean checkDoorFits(int type, KeyBoardModel model) {
        try {
            int width = model.doorWidth, height = model.doorHeight, stageHeight = model.doorStageHeight, margin = model.doorMargin;
            if (type == 1005) {
                stageHeight = 0;
            } else if (type == 1001) {
                width = model.straightWinWidth;
                height = model.straightWinHeight;
                stageHeight = model.straightWinGround;
                margin = model.straightWinMargin;
            }
            if (width < 10) {
                showToast("宽度太小");
                return false;
            }
            if (height + stageHeight > referWall.height) {
                if (type == 1003) {
                    showToast("门高不能超过墙高");
                } else {
                    showToast("高度不能超过墙高");
                }

                return false;
            }
            if (width + margin - referWall.distance > 10) {
                showToast("宽度加边距不能超过墙长");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rounds half up to tens with Math.round of value over 10: 1234 becomes 1230 and 1235 becomes
     * 1240. It runs after roundUpToEven, so 1233 first becomes 1234 and then 1230. sixthValue is
     * rounded here even though it never gets the even step.
     */
    private void roundValues() {
        if (roundToTen) {
            primaryValue = (Math.round(primaryValue / (float) 10)) * 10;
            secondaryValue = (Math.round(secondaryValue / (float) 10)) * 10;
            thirdValue = (Math.round(thirdValue / (float) 10)) * 10;
            fourthValue = (Math.round(fourthValue / (float) 10)) * 10;
            fifthValue = (Math.round(fifthValue / (float) 10)) * 10;
            sixthValue = (Math.round(sixthValue / (float) 10)) * 10;
        }
    }

    /**
     * Parses the six lists into the value fields, applies even and ten rounding, and then builds a
     * new KeyBoardModel for the type with the values mapped to its fields. The parameters shadow
     * the fields of the same names, and callers pass those fields. Example with roundToTen on and
     * precision 2: a tab-1 value of 2405 for type 31 becomes 2406 and then 2410.
     */
    private void applyValues(ArrayList tab1Digits, ArrayList tab2Digits, ArrayList tab3Digits, ArrayList tab4Digits, ArrayList tab5Digits, ArrayList tab6Digits) {
        if (dialogType != 1004
                && dialogType != 2001
                && dialogType != 2004
                && dialogType != 2002) {
            primaryValue = parseDigits(tab1Digits);
            if (dialogType != 3002 && dialogType != 32 && dialogType != 33) {
                primaryValue = roundUpToEven(primaryValue);
            }
        }
        secondaryValue = parseDigits(tab2Digits);
        thirdValue = parseDigits(tab3Digits);
        fourthValue = parseDigits(tab4Digits);
        fifthValue = parseDigits(tab5Digits);
        sixthValue = parseDigits(tab6Digits);

        // Type 33 skips the even step for its second value and type 31 for its third; every other
        // type rounds those values up to even.
        if (dialogType != 33) {
            secondaryValue = roundUpToEven(secondaryValue);
        }
        if (dialogType != 31) {
            thirdValue = roundUpToEven(thirdValue);
        }
        fourthValue = roundUpToEven(fourthValue);
        fifthValue = roundUpToEven(fifthValue);
        roundValues();

        // For type 31 with a wall, a room wall takes its height from tab 2. For a non-room wall,
        // tab 1 holds the height (see initViews), so primaryValue fills both wallLength and
        // wallHeight. Without a wall, the height comes from AppConfig and the thickness is fixed
        // at 240. lineType 1 reports tab 5 as a diagonal; any other lineType reports it as an
        // angle.
        if (dialogType == 31) {
            keyboardModel = new KeyBoardModel(31);
            keyboardModel.wallLength = primaryValue;
            if (wallModel != null) {
                if (isRoomWall) {
                    keyboardModel.wallHeight = secondaryValue;
                } else {
                    keyboardModel.wallHeight = primaryValue;
                }
            } else {
                keyboardModel.wallHeight = AppConfig.DEFAULT_WALL_HEIGHT;
                keyboardModel.wallThick = 240;
            }
            if (lineType == 1) {
                keyboardModel.wallDiagonal = fifthValue;
            } else {
                keyboardModel.wallAngel = fifthValue;
            }
        } else if (dialogType == 3002) {
            keyboardModel = new KeyBoardModel(3002);
            // Within 1 of the wall's own distance, the exact float distance is kept. Example with
            // roundToTen off: a distance of 3004.6 fills tab 1 with 3004, the two differ by 0.6,
            // and the model gets 3004.6 back.
            if (wallModel != null && Math.abs(wallModel.distance - primaryValue) <= 1f) {
                keyboardModel.arcWallWidth = wallModel.distance;
            } else {
                keyboardModel.arcWallWidth = primaryValue;
            }
            keyboardModel.arcWallStretchLength = secondaryValue;
            keyboardModel.arcWallMargin = thirdValue;
            keyboardModel.arcWallThick = fifthValue;
        } else if (dialogType == 1003) {
            keyboardModel = new KeyBoardModel(1003);
            keyboardModel.doorWidth = primaryValue;
            keyboardModel.doorHeight = secondaryValue;
            keyboardModel.doorMargin = thirdValue;
            // thick is written only when tab 5 is positive.
            if (fifthValue > 0) keyboardModel.thick = fifthValue;
        } else if (dialogType == 1005) {
            keyboardModel = new KeyBoardModel(1005);
            keyboardModel.doorWidth = primaryValue;
            keyboardModel.doorHeight = secondaryValue;
            keyboardModel.doorMargin = thirdValue;
            if (fifthValue > 0) keyboardModel.thick = fifthValue;
        } else if (dialogType == 2003) {
            keyboardModel = new KeyBoardModel(2003);
            keyboardModel.beamWidth = primaryValue;
            keyboardModel.beamGround = secondaryValue;
            keyboardModel.beamMargin = fifthValue;
        } else if (dialogType == 1001) {
            keyboardModel = new KeyBoardModel(1001);
            keyboardModel.straightWinWidth = primaryValue;
            keyboardModel.straightWinHeight = secondaryValue;
            keyboardModel.straightWinMargin = thirdValue;
            keyboardModel.straightWinGround = fourthValue;
            keyboardModel.straightWinThick = fifthValue;
        } else if (dialogType == 1002) {
            keyboardModel = new KeyBoardModel(1002);
            keyboardModel.waveWinWidth = primaryValue;
            keyboardModel.waveWinHeight = secondaryValue;
            keyboardModel.waveWinMargin = thirdValue;
            keyboardModel.waveWinGround = fourthValue;
            keyboardModel.waveWinDepth = fifthValue;
        } else if (dialogType == 1006) {
            keyboardModel = new KeyBoardModel(1006);
            if (onArcWall == 1) {
                keyboardModel.waveWinHeight = primaryValue;
                keyboardModel.waveWinDepth = secondaryValue;
                keyboardModel.waveWinGround = thirdValue;
            } else {
                keyboardModel.waveWinWidth = primaryValue;
                keyboardModel.waveWinHeight = secondaryValue;
                keyboardModel.waveWinDepth = thirdValue;
                keyboardModel.waveWinMargin = fourthValue;
                keyboardModel.waveWinGround = fifthValue;
            }
        } else if (dialogType == 2001) {
            keyboardModel = new KeyBoardModel(2001);
            keyboardModel.name = currentName;
            keyboardModel.stinkpotDis1 = secondaryValue;
            keyboardModel.stinkpotDis2 = fifthValue;
        } else if (dialogType == 2002) {
            // Types 2002, 2008 and 2009 need boxModel; without it no new model is built here.
            if (boxModel != null) {
                keyboardModel = new KeyBoardModel(2002);
                keyboardModel.name = currentName;
                // The tab order follows the layout chosen in initViews. Without points, the sizes
                // come first and the margin last; with points, the sizes and the two distances
                // alternate.
                if (boxModel.droopPoint == null && boxModel.contraryPoint == null || (boxModel.contraryPoint.equals(0, 0) && boxModel.droopPoint.equals(0, 0))) {
                    if ("圆柱裸管道".contains(currentName)) {
                        keyboardModel.diameter = secondaryValue;
                        keyboardModel.specificwayMargin = thirdValue;
                    } else {
                        keyboardModel.specificwayWidth = secondaryValue;
                        keyboardModel.specificwayLength = thirdValue;
                        keyboardModel.specificwayMargin = fourthValue;
                    }
                } else {
                    if ("圆柱裸管道".contains(currentName)) {
                        keyboardModel.diameter = secondaryValue;
                        keyboardModel.stinkpotDis1 = thirdValue;
                        keyboardModel.stinkpotDis2 = fourthValue;
                    } else {
                        keyboardModel.specificwayWidth = secondaryValue;
                        keyboardModel.stinkpotDis1 = thirdValue;
                        keyboardModel.specificwayLength = fourthValue;
                        keyboardModel.stinkpotDis2 = fifthValue;
                    }
                }
            }
        } else if (dialogType == 2009) {
            if (boxModel != null) {
                keyboardModel = new KeyBoardModel(2009);
                // Tab 1 holds the length and tab 2 the width, so the two fields are taken in the
                // opposite order to their tabs.
                keyboardModel.specificwayWidth = secondaryValue;
                keyboardModel.specificwayLength = primaryValue;
                keyboardModel.boxStep = thirdValue;
            }
        } else if (dialogType == 2008) {
            if (boxModel != null) {
                keyboardModel = new KeyBoardModel(2008);
                keyboardModel.name = currentName;
                if (boxModel.droopPoint == null && boxModel.contraryPoint == null || (boxModel.contraryPoint.equals(0, 0) && boxModel.droopPoint.equals(0, 0))) {
                    keyboardModel.specificwayLength = secondaryValue;
                    keyboardModel.specificwayWidth = thirdValue;
                    keyboardModel.straightWinHeight = fourthValue;
                    keyboardModel.specificwayMargin = fifthValue;
                } else {
                    keyboardModel.specificwayLength = secondaryValue;
                    keyboardModel.specificwayWidth = thirdValue;
                    keyboardModel.straightWinHeight = fourthValue;
                    keyboardModel.stinkpotDis1 = fifthValue;
                    keyboardModel.stinkpotDis2 = sixthValue;
                }
            }
        } else if (dialogType == 1004) {
            keyboardModel = new KeyBoardModel(1004);
            keyboardModel.name = currentName;
            // Listed fixtures use only tab 2 (ground) and tab 5 (margin), because initViews and
            // onTypeChanged hide tabs 3 and 4 for them.
            if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(currentName)) {
                keyboardModel.boxGround = secondaryValue;
                keyboardModel.boxMargin = fifthValue;
            } else {
                keyboardModel.boxGround = secondaryValue;
                keyboardModel.boxMargin = thirdValue;
                keyboardModel.boxWidth = fifthValue;
                keyboardModel.boxLength = fourthValue;
            }
        } else if (dialogType == 32) {
            keyboardModel = new KeyBoardModel(32);
            keyboardModel.closeLength1 = primaryValue;
        } else if (dialogType == 33) {
            keyboardModel = new KeyBoardModel(33);
            keyboardModel.closeLength1 = primaryValue;
            keyboardModel.closeLength2 = secondaryValue;
        } else if (dialogType == 2004) {
            keyboardModel = new KeyBoardModel(2004);
            keyboardModel.name = currentName;
            keyboardModel.pillarDis1 = secondaryValue;
            keyboardModel.pillarDis2 = thirdValue;
            keyboardModel.pillarLength = fourthValue;
            keyboardModel.pillarWidth = fifthValue;
        } else if (dialogType == 4001) {
            keyboardModel = new KeyBoardModel(4001);
            keyboardModel.roomWallLength1 = primaryValue;
            keyboardModel.roomWallLength2 = secondaryValue;
            keyboardModel.roomWallDistance = thirdValue;
            // Height and thickness come from AppConfig instead of being entered.
            keyboardModel.roomWallHeight = AppConfig.DEFAULT_WALL_HEIGHT;
            keyboardModel.roomWallThickness = AppConfig.CANVAS_WIDTH_LIMIT;
        } else if (dialogType == 1007) {
            keyboardModel = new KeyBoardModel(1007);
            keyboardModel.straightWinWidth = primaryValue;
            keyboardModel.arcWallStretchLength = secondaryValue;
            keyboardModel.waveWinDepth = thirdValue;
            keyboardModel.straightWinHeight = fourthValue;
            keyboardModel.straightWinGround = fifthValue;
        }
    }

    /**
     * Odd values go up by one: 7 becomes 8, and -3 becomes -2 because -3 % 2 is -1.
     */
    private int roundUpToEven(int number) {
        if (number % 2 == 0) {
            return number;
        }
        return number + 1;
    }

    /**
     * Puts the joined list into the EditText and shows the cursor only when the list is empty. It
     * touches a view, which is why onEvent reaches it through postDisplay.
     */
    private void showDigits(ArrayList tmpDigit) {
        Logger.e("thread", Thread.currentThread().getName());
        StringBuilder dt = new StringBuilder(joinDigits(tmpDigit));
        inputEdit.setText(dt.toString());
        if ("".equals(dt.toString()) || dt.length() == 0) {
            inputEdit.setCursorVisible(true);
        } else {
            inputEdit.setCursorVisible(false);
        }
    }

    /**
     * Marks the same fresh fields as appendDigit as no longer fresh, but unlike appendDigit it
     * keeps their digits, so a delete edits the default. It then removes everything or the last
     * element of the active list. Tabs 3 and 4 refresh the EditText only when their list was
     * non-empty; the other tabs always refresh.
     */
    private void deleteDigit(int position) {
        if (dialogType == 31 && cFieldFresh && activeTab == 1) {
            cFieldFresh = false;
        }
        if ((dialogType == 1003 || dialogType == 1001
                || dialogType == 1002 || dialogType == 1005)
                && cFieldFresh && activeTab == 1) {
            cFieldFresh = false;
        }
        if (dialogType == 31 && dFieldFresh && activeTab == 2) {
            dFieldFresh = false;
        }
        if (dialogType == 32 && dFieldFresh && activeTab == 0) {
            dFieldFresh = false;
        }
        if (activeTab == TAB_1) {
            if (tab1Digits.size() > 0) {
                if (position == CLEAR_CODE) {
                    tab1Digits.removeAll(tab1Digits);
                } else if (position == DELETE_CODE) {
                    tab1Digits.remove(tab1Digits.size() - 1);
                }
            }
            showDigits(tab1Digits);
        } else if (activeTab == TAB_2) {
            if (tab2Digits.size() > 0) {
                if (position == CLEAR_CODE) {
                    tab2Digits.removeAll(tab2Digits);
                } else if (position == DELETE_CODE) {
                    tab2Digits.remove(tab2Digits.size() - 1);
                }
            }
            showDigits(tab2Digits);
        } else if (activeTab == TAB_3) {
            if (tab3Digits.size() > 0) {
                if (position == CLEAR_CODE) {
                    tab3Digits.removeAll(tab3Digits);
                } else if (position == DELETE_CODE) {
                    tab3Digits.remove(tab3Digits.size() - 1);
                }
                showDigits(tab3Digits);
            }
        } else if (activeTab == TAB_4) {
            if (tab4Digits.size() > 0) {
                if (position == CLEAR_CODE) {
                    tab4Digits.removeAll(tab4Digits);
                } else if (position == DELETE_CODE) {
                    tab4Digits.remove(tab4Digits.size() - 1);
                }
                showDigits(tab4Digits);
            }
        } else if (activeTab == TAB_5) {
            if (tab5Digits.size() > 0) {
                if (position == CLEAR_CODE) {
                    tab5Digits.removeAll(tab5Digits);
                } else if (position == DELETE_CODE) {
                    tab5Digits.remove(tab5Digits.size() - 1);
                }
            }
            showDigits(tab5Digits);
        } else if (activeTab == TAB_6) {
            if (tab6Digits.size() > 0) {
                if (position == CLEAR_CODE) {
                    tab6Digits.removeAll(tab6Digits);
                } else if (position == DELETE_CODE) {
                    tab6Digits.remove(tab6Digits.size() - 1);
                }
            }
            showDigits(tab6Digits);
        }
    }

    /**
     * Builds the dialog around the inflated keypad. measureManager is fetched before initViews
     * because initViews reads its state to style the measure key. Cancel is turned off, so taps
     * outside and the back key do not close the dialog. The background is transparent and the
     * window gravity is set to the bottom.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        keyboardView = getActivity().getLayoutInflater().inflate(R.layout.fragment_keyboard, null);
        measureManager = BleController.getInstance(FWApplication.getInstance());
        initViews();
        bindClickListeners();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(keyboardView);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        return dialog;
    }

    /**
     * Turns off the dim behind the dialog once the window exists. getDialog is non-null here
     * because onCreateDialog has already run.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    /**
     * Reports onCancel when the fragment is destroyed while resultDelivered is false, so a caller
     * with a listener always hears one outcome unless an overlay button re-armed the flag and the
     * dialog was later confirmed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardListener != null && !resultDelivered) {
            keyboardListener.onCancel();
        }
    }

    /**
     * Dismisses on detach and discards any exception the dismiss throws at that point.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * For the fresh fields, the first typed digit empties the default and marks the field as
     * entered. Then one leading '0' is dropped and a lone '0' is cleared, so typing after a zero
     * replaces it: list 0,0 and key 5 gives 0, then empty, then 5. The digit is stored as an
     * Integer. No length limit applies, so an over-long entry overflows int and parseDigits
     * returns 0.
     */
    private void appendDigit(int number) {
        if (dialogType == 31 && cFieldFresh && activeTab == 1) {
            cFieldFresh = false;
            tab2Digits.clear();
        }
        if ((dialogType == 1003 || dialogType == 1001
                || dialogType == 1002 || dialogType == 1005)
                && cFieldFresh && activeTab == 1) {
            cFieldFresh = false;
            tab2Digits.clear();
        }
        if (dialogType == 31 && dFieldFresh && activeTab == 2) {
            dFieldFresh = false;
            tab3Digits.clear();
        }

        if (dialogType == 32 && dFieldFresh && activeTab == 0) {
            dFieldFresh = false;
            tab1Digits.clear();
        }

        if (activeTab == TAB_1) {
            if (tab1Digits.size() >= 1) {
                if ("0".equals(tab1Digits.get(0).toString())) {
                    tab1Digits.remove(0);
                }
            }
            if (tab1Digits.size() == 1) {
                if ("0".equals(tab1Digits.get(0).toString())) {
                    tab1Digits.clear();
                }
            }
            tab1Digits.add(number);
            showDigits(tab1Digits);

        } else if (activeTab == TAB_2) {
            if (tab2Digits.size() >= 1) {
                if ("0".equals(tab2Digits.get(0).toString())) {
                    tab2Digits.remove(0);
                }
            }
            if (tab2Digits.size() == 1) {
                if (tab2Digits.get(0).toString().equals("0")) {
                    tab2Digits.clear();
                }
            }
            tab2Digits.add(number);
            showDigits(tab2Digits);

        } else if (activeTab == TAB_3) {
            if (tab3Digits.size() >= 1) {
                if ("0".equals(tab3Digits.get(0).toString())) {
                    tab3Digits.remove(0);
                }
            }
            if (tab3Digits.size() == 1) {
                if ("0".equals(tab3Digits.get(0).toString())) {
                    tab3Digits.clear();
                }
            }
            tab3Digits.add(number);
            showDigits(tab3Digits);

        } else if (activeTab == TAB_4) {
            if (tab4Digits.size() >= 1) {
                if ("0".equals(tab4Digits.get(0).toString())) {
                    tab4Digits.remove(0);
                }
            }
            if (tab4Digits.size() == 1) {
                if ("0".equals(tab4Digits.get(0).toString())) {
                    tab4Digits.clear();
                }
            }
            tab4Digits.add(number);
            showDigits(tab4Digits);

        } else if (activeTab == TAB_5) {
            if (tab5Digits.size() >= 1) {
                if ("0".equals(tab5Digits.get(0).toString())) {
                    tab5Digits.remove(0);
                }
            }
            if (tab5Digits.size() == 1) {
                if ("0".equals(tab5Digits.get(0).toString())) {
                    tab5Digits.clear();
                }
            }
            tab5Digits.add(number);
            showDigits(tab5Digits);

        } else if (activeTab == TAB_6) {
            if (tab6Digits.size() >= 1) {
                if ("0".equals(tab6Digits.get(0).toString())) {
                    tab6Digits.remove(0);
                }
            }
            if (tab6Digits.size() == 1) {
                if ("0".equals(tab6Digits.get(0).toString())) {
                    tab6Digits.clear();
                }
            }
            tab6Digits.add(number);
            showDigits(tab6Digits);

        }
    }

    /**
     * 转成字符串
     */
    public String joinDigits(ArrayList resList) {
        // Concatenates each element's string form whatever its type: Character '2', Integer 4 and
        // a String name all append. An empty list gives an empty string.
        String result = "";
        for (int i = 0; i < resList.size(); i++) {
            result += resList.get(i);
        }
        return result;
    }

    /**
     * 转成int
     */
    public int parseDigits(ArrayList resList) {
        // Returns 0 for an empty list and for any text Integer.parseInt rejects, such as a name
        // element or more digits than an int can hold. Precision 1 scales the result by 10, so 240
        // entered in centimetres becomes 2400.
        int value = 0;
        String result = joinDigits(resList);
        result.trim();
        try {
            // 将空判断放入try中具体原因如果null 或者空的字符转int 会出错
            if ("".equals(result) || result.length() == 0) {
                value = 0;
            } else {
                value = Integer.parseInt(result);
                if (precision == 1) {
                    value = value * 10;
                }
            }

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * After initViews, type 2004 reads back as 2002.
     */
    public int getDialogType() {
        return dialogType;
    }

    /**
     * onCreate overwrites dialogType from the arguments whenever they exist, so a value set before
     * onCreate lasts only when there are no arguments.
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Result channel for the caller. onConfirm receives the model built by applyValues once
     * validation passes. onCancel comes from the close icon, from the conflict overlay's cancel
     * button, or from onDestroy when nothing was reported.
     */
    public interface KeyboardCallback {

        void onCancel();

        void onConfirm(KeyBoardModel keyBoardModel);
    }

    /**
     * Most branches of validateAndSubmit report nothing without a listener, and several of them do
     * nothing at all.
     */
    public void setKeyboardCallback(KeyboardCallback listener) {
        this.keyboardListener = listener;
    }

    /**
     * 点击事件监听方法
     */
    private void bindClickListeners() {
        // Routes every keypad control to onClick. The close icon is wired in initViews instead.
        keyOne.setOnClickListener(this);
        keyTwo.setOnClickListener(this);
        keyThree.setOnClickListener(this);
        keyFour.setOnClickListener(this);
        keyFive.setOnClickListener(this);
        keySix.setOnClickListener(this);
        keySeven.setOnClickListener(this);
        keyEight.setOnClickListener(this);
        keyNine.setOnClickListener(this);
        keyZero.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);
        tab4View.setOnClickListener(this);
        tab5View.setOnClickListener(this);
        tab6View.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        measureButton.setOnClickListener(this);
    }

    /**
     * 页面布局初始化（数据复原）
     */
    private void initViews() {
        // Called from onCreateDialog and again from the pillar and stair type listeners. Each run
        // allocates new digit lists, so anything typed is lost and the lists are refilled from the
        // models, arguments and defaults for the type. Each run also re-registers the tool-view
        // listeners and rereads the rounding setting.
        pillarView = (PillarToolView) keyboardView.findViewById(R.id.pillar_view);
        stairView = (StairToolView) keyboardView.findViewById(R.id.stair_view);
        openView = (OpenToolView) keyboardView.findViewById(R.id.open_view);
        boxView = (BoxToolView) keyboardView.findViewById(R.id.box_view);
        inputEdit = (EditText) keyboardView.findViewById(R.id.et_input);
        keyOne = (TextView) keyboardView.findViewById(R.id.tv_one);
        keyTwo = (TextView) keyboardView.findViewById(R.id.tv_two);
        keyThree = (TextView) keyboardView.findViewById(R.id.tv_three);
        keyFour = (TextView) keyboardView.findViewById(R.id.tv_four);
        keyFive = (TextView) keyboardView.findViewById(R.id.tv_five);
        keySix = (TextView) keyboardView.findViewById(R.id.tv_six);
        keySeven = (TextView) keyboardView.findViewById(R.id.tv_seven);
        keyEight = (TextView) keyboardView.findViewById(R.id.tv_eight);
        keyNine = (TextView) keyboardView.findViewById(R.id.tv_nine);
        keyZero = (TextView) keyboardView.findViewById(R.id.tv_zero);
        confirmButton = (TextView) keyboardView.findViewById(R.id.tv_confirm);
        closeButton = (TextView) keyboardView.findViewById(R.id.tv_close);
        measureButton = (TextView) keyboardView.findViewById(R.id.tv_measure);
        // The measure key starts with its idle background when the controller is not connected or
        // not ready. Events 15 and 14 update it afterwards.
        if (!measureManager.isConnected() || !measureManager.isReady()) {
            measureButton.setBackground(getResources().getDrawable(R.drawable.icon_measuring_n));
        }
        tab1View = (TextView) keyboardView.findViewById(R.id.tv01);
        tab2View = (TextView) keyboardView.findViewById(R.id.tv02);
        tab3View = (TextView) keyboardView.findViewById(R.id.tv03);
        tab4View = (TextView) keyboardView.findViewById(R.id.tv04);
        tab5View = (TextView) keyboardView.findViewById(R.id.tv05);
        tab6View = (TextView) keyboardView.findViewById(R.id.tv06);
        deleteButton = (TextView) keyboardView.findViewById(R.id.delete);
        clearButton = (TextView) keyboardView.findViewById(R.id.tv_clear);
        okButton = (TextView) keyboardView.findViewById(R.id.tv_ok);
        tabViews.add(tab1View);
        tabViews.add(tab2View);
        tabViews.add(tab3View);
        tabViews.add(tab4View);
        tabViews.add(tab5View);
        tabViews.add(tab6View);
        tab1View.setSelected(true);

        keyboardView.findViewById(R.id.img_close_keyboard).setOnClickListener(this);
        tab1Digits = new ArrayList();
        tab2Digits = new ArrayList();
        tab3Digits = new ArrayList();
        tab4Digits = new ArrayList();
        tab5Digits = new ArrayList();
        tab6Digits = new ArrayList();

        if (precision == 2) {
            inputEdit.setHint("mm");
        } else {
            inputEdit.setHint("cm");
        }

        // Every type starts on tab 1. The branches below set the labels, the visible tabs and the
        // prefilled lists.
        activeTab = TAB_1;
        if (dialogType == 31) {
            // Editing an existing wall: both lists come from the wall, and cFieldFresh is false,
            // so tab 2 keeps the wall's height. For a non-room wall only the height is edited: tab
            // 1 is relabelled and refilled with the height, and tab 2 is hidden, which is why
            // applyValues takes wallHeight from primaryValue.
            if (wallModel != null) {
                tab2View.setVisibility(View.VISIBLE);
                tab5View.setVisibility(View.GONE);
                tab1View.setText("墙长");
                tab2View.setText("墙高");
                tab1Digits.clear();
                tab2Digits.clear();
                tab1Digits = toDigitList((int) wallModel.distance);
                tab2Digits = toDigitList((int) wallModel.height);
                cFieldFresh = false;
                if (isRoomWall) {
                    selectedTabIndex = 0;
                    activeTab = TAB_1;
                    tab1View.setSelected(true);
                    tab1View.setVisibility(View.VISIBLE);
                    showDigits(tab1Digits);
                } else {
                    selectedTabIndex = 0;
                    tab1View.setSelected(true);
                    activeTab = TAB_1;
                    tab1View.setText("墙高");
                    tab2Digits.clear();
                    tab2View.setVisibility(View.GONE);
                    tab1Digits = toDigitList((int) wallModel.height);
                    showDigits(tab1Digits);
                }
            } else {
                // New line: tab 1 is prefilled from wallLength only when it is above 1. Tab 5 is
                // hidden for lineType 0 and prefilled from hyLineLength for lineType 1.
                okButton.setVisibility(View.VISIBLE);
                tab2View.setVisibility(View.GONE);
                tab3View.setVisibility(View.GONE);
                tab4View.setVisibility(View.GONE);
                tab1View.setText("长");
                if (wallLength > 1) {
                    tab1Digits = toDigitList(wallLength);
                    showDigits(tab1Digits);
                }
                if (lineType == 0) {
                    tab5View.setText("顺角");
                    tab5View.setVisibility(View.GONE);
                } else if (lineType == 1) {
                    tab5View.setText("辅助墙长");
                    tab5Digits = toDigitList((int) hyLineLength);
                }
            }
        } else if (dialogType == 3002) {
            okButton.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.GONE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("宽");
            tab2View.setText("进深");
            tab3View.setText("边距");
            tab5View.setText("墙厚");
            tab5View.setVisibility(View.GONE);
            // Clearing dFieldFresh keeps the wall's tab-5 value from being replaced by the
            // AppConfig default on submit.
            if (wallModel != null) {
                dFieldFresh = false;
                tab1Digits.clear();
                tab1Digits = toDigitList((int) wallModel.distance);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) wallModel.stretchLength);
                tab3Digits.clear();
                tab3Digits = toDigitList((int) wallModel.step);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) wallModel.length);
            }
        } else if (dialogType == 1003) {
            okButton.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab5View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.GONE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("门宽");
            tab2View.setText("门高");
            // For a single entrance door the margin tab is hidden, but thirdValue is still parsed
            // from any tab-3 digits prefilled below.
            if (!isSingleEntranceDoor) {
                tab3View.setText("边距");
            } else {
                tab3View.setVisibility(View.GONE);
            }
            tab5View.setText("墙厚");
            // Editing an existing opening: every value comes from it, and thickConfirmed is set so
            // submit does not demand a visit to tab 5. Otherwise tab 5 starts with openThick, and
            // the other defaults apply only when they are not -1. Only a height default ends
            // cFieldFresh.
            if (openingModel != null) {
                cFieldFresh = false;
                tab1Digits.clear();
                tab1Digits = toDigitList((int) openingModel.width);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) openingModel.height);
                tab3Digits.clear();
                tab3Digits = toDigitList((int) openingModel.step);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) openingModel.thick);
                thickConfirmed = true;
            } else {
                tab5Digits.clear();
                tab5Digits = toDigitList(openThick);
                if (openHeightDefault != -1) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(openHeightDefault);
                    cFieldFresh = false;
                }
                if (openWidthDefault != -1) {
                    tab1Digits.clear();
                    tab1Digits = toDigitList(openWidthDefault);
                }
                if (openStepDefault != -1) {
                    tab3Digits.clear();
                    tab3Digits = toDigitList(openStepDefault);
                }
            }
        } else if (dialogType == 1005) {
            // Follows the same prefill rules as type 1003, except that tab 3 is always shown.
            okButton.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.GONE);
            tab5View.setVisibility(View.VISIBLE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("宽度");
            tab2View.setText("高度");
            tab3View.setText("边距");
            tab5View.setText("墙厚");
            if (openingModel != null) {
                cFieldFresh = false;
                tab1Digits.clear();
                tab1Digits = toDigitList((int) openingModel.width);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) openingModel.height);
                tab3Digits.clear();
                tab3Digits = toDigitList((int) openingModel.step);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) openingModel.thick);
                thickConfirmed = true;
            } else {
                tab5Digits.clear();
                tab5Digits = toDigitList(openThick);
                if (openHeightDefault != -1) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(openHeightDefault);
                    cFieldFresh = false;
                }
                if (openWidthDefault != -1) {
                    tab1Digits.clear();
                    tab1Digits = toDigitList(openWidthDefault);
                }
                if (openStepDefault != -1) {
                    tab3Digits.clear();
                    tab3Digits = toDigitList(openStepDefault);
                }
            }
        } else if (dialogType == 2009) {
            // The lists are cleared first, so without boxModel all three tabs start empty.
            okButton.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.GONE);
            tab5View.setVisibility(View.GONE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("长");
            tab2View.setText("墙厚");
            tab3View.setText("边距");
            tab1Digits.clear();
            tab3Digits.clear();
            tab2Digits.clear();
            if (boxModel != null) {
                tab1Digits = toDigitList((int) boxModel.length);
                tab2Digits = toDigitList((int) boxModel.width);
                tab3Digits = toDigitList((int) boxModel.step);
            }
        } else if (dialogType == 2003) {
            // Prefills from boxModel only when it is present; the margin sits in tab 5.
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.GONE);
            tab4View.setVisibility(View.GONE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("梁宽");
            tab2View.setText("离地");
            tab5View.setText("边距");
            if (boxModel != null) {
                tab1Digits.clear();
                tab1Digits = toDigitList((int) boxModel.width);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) boxModel.offGroundHeight);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) boxModel.step);
            }
        } else if (dialogType == 1001) {
            // Without an opening, each default fills its tab unless it is -1. openStretchLength is
            // 0 when its argument is absent, so tab 5 then starts as 0.
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("窗宽");
            tab2View.setText("窗高");
            tab3View.setText("边距");
            tab4View.setText("离地");
            tab5View.setText("台厚");
            if (openingModel != null) {
                cFieldFresh = false;
                tab1Digits.clear();
                tab1Digits = toDigitList((int) openingModel.width);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) openingModel.height);
                tab3Digits.clear();
                tab3Digits = toDigitList((int) openingModel.step);
                tab4Digits.clear();
                tab4Digits = toDigitList((int) openingModel.offGroundHeight);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) openingModel.stretchLength);
            } else {
                if (openWidthDefault != -1) {
                    tab1Digits.clear();
                    tab1Digits = toDigitList(openWidthDefault);
                }
                if (openHeightDefault != -1) {
                    tab2Digits.clear();
                    tab2Digits = toDigitList(openHeightDefault);
                    cFieldFresh = false;
                }
                if (openStepDefault != -1) {
                    tab3Digits.clear();
                    tab3Digits = toDigitList(openStepDefault);
                }
                if (openOffGroundDefault != -1) {
                    tab4Digits.clear();
                    tab4Digits = toDigitList(openOffGroundDefault);
                }
                if (openStretchLength != -1) {
                    tab5Digits.clear();
                    tab5Digits = toDigitList(openStretchLength);
                }
            }
        } else if (dialogType == 1002) {
            // Prefilled only from an existing opening. Otherwise every list starts empty and tab 2
            // stays fresh.
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("窗宽");
            tab2View.setText("窗高");
            tab3View.setText("边距");
            tab4View.setText("离地");
            tab5View.setText("进深");
            if (openingModel != null) {
                cFieldFresh = false;
                tab1Digits.clear();
                tab1Digits = toDigitList((int) openingModel.width);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) openingModel.height);
                tab3Digits.clear();
                tab3Digits = toDigitList((int) openingModel.step);
                tab4Digits.clear();
                tab4Digits = toDigitList((int) openingModel.offGroundHeight);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) openingModel.stretchLength);
            }
        } else if (dialogType == 1006) {
            // On an arc wall only three tabs are shown, and the close button stays enabled; off an
            // arc wall there are five tabs and close is disabled.
            if (onArcWall == 1) {
                tab1View.setVisibility(View.VISIBLE);
                tab2View.setVisibility(View.VISIBLE);
                tab3View.setVisibility(View.VISIBLE);
                tab4View.setVisibility(View.GONE);
                tab5View.setVisibility(View.GONE);
                tab1View.setText("窗高");
                tab2View.setText("弧深");
                tab3View.setText("离地");
                if (openingModel != null) {
                    tab1Digits.clear();
                    tab1Digits = toDigitList((int) openingModel.height);
                    tab2Digits.clear();
                    tab2Digits = toDigitList((int) openingModel.stretchLength);
                    tab3Digits.clear();
                    tab3Digits = toDigitList((int) openingModel.offGroundHeight);
                }
            } else {
                tab2View.setVisibility(View.VISIBLE);
                tab3View.setVisibility(View.VISIBLE);
                tab4View.setVisibility(View.VISIBLE);
                closeButton.setEnabled(false);
                closeButton.setClickable(false);
                tab1View.setText("窗宽");
                tab2View.setText("窗高");
                tab3View.setText("弧深");
                tab4View.setText("边距");
                tab5View.setText("离地");
            }
        } else if (dialogType == 2001) {
            // The name goes into the box tool view, which onClick reads back as currentName. Tabs
            // 2 and 5 hold the two distances.
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.GONE);
            tab4View.setVisibility(View.GONE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("命名");
            tab2View.setText("坑距1");
            tab5View.setText("坑距2");
            if (boxModel != null) {
                boxView.setCurrentName(boxModel.boxName);
                tab2Digits.clear();
                tab2Digits = toDigitList((int) boxModel.droopDistance);
                tab5Digits.clear();
                tab5Digits = toDigitList((int) boxModel.contraryDistance);
            }
            boxView.setVisibility(View.VISIBLE);
            openView.setVisibility(View.GONE);
            pillarView.setVisibility(View.GONE);
            stairView.setVisibility(View.GONE);

        } else if (dialogType == 2002) {
            // currentName starts as the box's name only when it is still null, so a type chosen
            // through the pillar listener survives the re-run of initViews.
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            closeButton.setClickable(false);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            tab5View.setVisibility(View.VISIBLE);
            if (boxModel != null) {
                if (currentName == null) currentName = boxModel.boxName;
                tab2Digits.clear();
                tab3Digits.clear();
                tab4Digits.clear();
                tab5Digits.clear();
                // The layout depends on both the shape name and whether the box has points, and it
                // matches the field mapping in applyValues and the checks in validateAndSubmit.
                if (boxModel.droopPoint == null && boxModel.contraryPoint == null || (boxModel.contraryPoint.equals(0, 0) && boxModel.droopPoint.equals(0, 0))) {
                    if (!TextUtils.isEmpty(currentName) && "圆柱裸管道".contains(currentName)) {
                        tab1View.setText("命名");
                        tab2View.setText("直径");
                        tab3View.setText("边距");
                        tab4View.setVisibility(View.GONE);
                        tab5View.setVisibility(View.GONE);
                        tab2Digits = toDigitList((int) boxModel.diameter);
                        tab3Digits = toDigitList((int) boxModel.step);
                    } else {
                        tab1View.setText("命名");
                        tab2View.setText("柱长1");
                        tab3View.setText("柱长2");
                        tab4View.setText("边距");
                        tab4View.setVisibility(View.VISIBLE);
                        tab5View.setVisibility(View.GONE);
                        tab2Digits = toDigitList((int) boxModel.width);
                        tab3Digits = toDigitList((int) boxModel.length);
                        tab4Digits = toDigitList((int) boxModel.step);
                    }
                } else {
                    if ("圆柱裸管道".contains(currentName)) {
                        tab1View.setText("命名");
                        tab2View.setText("直径");
                        tab3View.setText("边距1");
                        tab4View.setText("边距2");
                        tab4View.setVisibility(View.VISIBLE);
                        tab5View.setVisibility(View.GONE);
                        tab2Digits = toDigitList((int) boxModel.diameter);
                        tab3Digits = toDigitList((int) boxModel.droopDistance);
                        tab4Digits = toDigitList((int) boxModel.contraryDistance);
                    } else {
                        tab1View.setText("命名");
                        tab2View.setText("柱长1");
                        tab3View.setText("边距1");
                        tab4View.setText("柱长2");
                        tab5View.setText("边距2");
                        tab4View.setVisibility(View.VISIBLE);
                        tab5View.setVisibility(View.VISIBLE);
                        tab2Digits = toDigitList((int) boxModel.width);
                        tab3Digits = toDigitList((int) boxModel.droopDistance);
                        tab4Digits = toDigitList((int) boxModel.length);
                        tab5Digits = toDigitList((int) boxModel.contraryDistance);
                    }
                }
                pillarView.setCurrentName(currentName);
            }


            boxView.setVisibility(View.GONE);
            openView.setVisibility(View.GONE);
            stairView.setVisibility(View.GONE);
            pillarView.setVisibility(View.VISIBLE);
        } else if (dialogType == 2008) {
            // Without points, tab 5 holds a single margin. With points, tabs 5 and 6 hold two
            // distances, which applyValues reads as fifthValue and sixthValue.
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            closeButton.setClickable(false);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            tab5View.setVisibility(View.VISIBLE);
            if (boxModel != null) {
                if (currentName == null) currentName = boxModel.boxName;
                tab2Digits.clear();
                tab3Digits.clear();
                tab4Digits.clear();
                tab5Digits.clear();
                if (boxModel.droopPoint == null && boxModel.contraryPoint == null || (boxModel.contraryPoint.equals(0, 0) && boxModel.droopPoint.equals(0, 0))) {
                    tab1View.setText("命名");
                    tab2View.setText("梯长");
                    tab3View.setText("梯宽");
                    tab4View.setText("梯高");
                    tab5View.setText("边距");
                    tab2Digits = toDigitList((int) boxModel.length);
                    tab3Digits = toDigitList((int) boxModel.width);
                    tab4Digits = toDigitList((int) boxModel.height);
                    tab5Digits = toDigitList((int) boxModel.step);
                } else {
                        tab1View.setText("命名");
                        tab2View.setText("梯长");
                        tab3View.setText("梯宽");
                        tab4View.setText("梯高");
                        tab5View.setText("边距1");
                        tab6View.setText("边距2");
                        tab4View.setVisibility(View.VISIBLE);
                        tab5View.setVisibility(View.VISIBLE);
                        tab6View.setVisibility(View.VISIBLE);
                        tab2Digits = toDigitList((int) boxModel.length);
                        tab3Digits = toDigitList((int) boxModel.width);
                        tab4Digits = toDigitList((int) boxModel.height);
                        tab5Digits = toDigitList((int) boxModel.droopDistance);
                        tab6Digits = toDigitList((int) boxModel.contraryDistance);
                }
                stairView.setCurrentName(currentName);
            }


            boxView.setVisibility(View.GONE);
            openView.setVisibility(View.GONE);
            pillarView.setVisibility(View.GONE);
            stairView.setVisibility(View.VISIBLE);
        } else if (dialogType == 1004) {
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            tab1View.setText("命名");
            tab2View.setText("距地");
            tab3View.setText("边距");
            tab4View.setText("长");
            tab5View.setText("宽");
            openView.setVisibility(View.VISIBLE);
            boxView.setVisibility(View.GONE);
            pillarView.setVisibility(View.GONE);
            stairView.setVisibility(View.GONE);

            // Editing an existing opening: listed fixtures hide tabs 3 and 4 and keep their margin
            // in tab 5; other names fill all four tabs.
            if (openingModel != null) {
                openView.setCurrentName(openingModel.openingName);
                tab2Digits.clear();
                tab3Digits.clear();
                tab4Digits.clear();
                tab5Digits.clear();
                if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(openingModel.openingName)) {
                    tab2Digits = toDigitList((int) openingModel.offGroundHeight);
                    tab5Digits = toDigitList((int) openingModel.step);
                    tab3View.setVisibility(View.GONE);
                    tab4View.setVisibility(View.GONE);
                    tab5View.setText("边距");
                } else {
                    tab2Digits = toDigitList((int) openingModel.offGroundHeight);
                    tab3Digits = toDigitList((int) openingModel.step);
                    tab4Digits = toDigitList((int) openingModel.width);
                    tab5Digits = toDigitList((int) openingModel.height);

                }
            }
        } else if (dialogType == 32) {
            // A single tab whose first fill is the AppConfig default applied after this chain.
            okButton.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.GONE);
            tab3View.setVisibility(View.GONE);
            tab4View.setVisibility(View.GONE);
            tab5View.setVisibility(View.GONE);
            tab1View.setText("墙厚");
        } else if (dialogType == 33) {
            // Two tabs, both filled with the AppConfig default after this chain while dFieldFresh
            // is true.
            okButton.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.GONE);
            tab4View.setVisibility(View.GONE);
            tab5View.setVisibility(View.GONE);
            tab1View.setText("墙1厚");
            tab2View.setText("墙2厚");
        } else if (dialogType == 2004) {
            // From here on this instance behaves as type 2002, and boxModel is rewritten as a
            // square pillar. Later checks for 2004 in onClick and applyValues therefore see 2002,
            // so the tabs take 2002's two-margin layout, the one its points call for.
            if (boxModel != null) boxModel.boxesType = 2002;
            // A later re-run of initViews from the pillar type listener then takes the 2002
            // branch.
            dialogType = 2002;
            if (boxModel != null) boxModel.boxName = "方柱";
            closeButton.setEnabled(false);
            closeButton.setClickable(false);
            closeButton.setClickable(false);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            tab1View.setText("命名");
            tab2View.setText("柱长1");
            tab3View.setText("边距1");
            tab4View.setText("柱长2");
            tab5View.setText("边距2");
            if (boxModel != null) {
                tab2Digits.clear();
                tab3Digits.clear();
                tab4Digits.clear();
                tab5Digits.clear();
                tab3Digits = toDigitList((int) boxModel.droopDistance);
                tab2Digits = toDigitList((int) boxModel.width);
                tab4Digits = toDigitList((int) boxModel.length);
                tab5Digits = toDigitList((int) boxModel.contraryDistance);
                pillarView.setCurrentName(boxModel.boxName);
            }
            boxView.setVisibility(View.GONE);
            openView.setVisibility(View.GONE);
            pillarView.setVisibility(View.VISIBLE);
        } else if (dialogType == 4001) {
            // All lists start empty; there is nothing to prefill from.
            tab1View.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.GONE);
            tab5View.setVisibility(View.GONE);
            tab1View.setText("墙1长");
            tab2View.setText("墙2长");
            tab3View.setText("边距");
            tab1Digits.clear();
            tab2Digits.clear();
            tab3Digits.clear();
            tab4Digits.clear();
        } else if (dialogType == 1007) {
            // Prefilled from openingModel when present, including its second width in tab 2.
            tab1View.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.VISIBLE);
            tab3View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            tab5View.setVisibility(View.VISIBLE);
            tab1View.setText("窗长1");
            tab2View.setText("窗长2");
            tab3View.setText("进深");
            tab4View.setText("高度");
            tab5View.setText("离地");
            if (openingModel != null) {
                tab1Digits.clear();
                tab2Digits.clear();
                tab3Digits.clear();
                tab4Digits.clear();
                tab5Digits.clear();
                tab1Digits = toDigitList((int) openingModel.width);
                tab2Digits = toDigitList((int) openingModel.anotherWidth);
                tab3Digits = toDigitList((int) openingModel.stretchLength);
                tab4Digits = toDigitList((int) openingModel.height);
                tab5Digits = toDigitList((int) openingModel.offGroundHeight);
            }
        }
        // Types 32 and 33 start with the AppConfig default in tab 1, and type 33 also in tab 2,
        // until dFieldFresh is cleared.
        if ((dialogType == 33 || dialogType == 32) && dFieldFresh) {
            tab1Digits.clear();
            tab1Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
        }
        if (dialogType == 33 && dFieldFresh) {
            tab2Digits.clear();
            tab2Digits = toDigitList(AppConfig.CANVAS_WIDTH_LIMIT);
        }
        // Shows tab 1 because every type starts on it.
        showDigits(tab1Digits);
        //类型选择监听
        openView.setOnConfirmListener(new OpenToolView.OpenToolConfirmListener() {
            // Next in the tool view selects tab 2 through performClick, so it goes through onClick
            // just like a tap.
            @Override
            public void onNext(String build) {
                tab2View.performClick();
            }

            // A new opening type hides tabs 3 and 4 for the listed fixtures, whose submit uses
            // only ground and margin, and shows them again for other types.
            @Override
            public void onTypeChanged(String type) {
                currentName = type;
                if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(currentName)) {
                    tab3View.setVisibility(View.GONE);
                    tab4View.setVisibility(View.GONE);
                    tab5View.setText("边距");
                } else {
                    tab3View.setVisibility(View.VISIBLE);
                    tab4View.setVisibility(View.VISIBLE);
                    tab3View.setText("边距");
                    tab4View.setText("长");
                    tab5View.setText("宽");
                }
            }
        });

        // Next in the box tool view moves on to tab 2 the same way.
        boxView.setOnConfirmListener(new BoxToolView.BoxToolConfirmListener() {
            @Override
            public void onNext(String msg) {
                tab2View.performClick();
            }
        });

        // A pillar type change re-runs initViews with the new currentName, which rebuilds the
        // labels and lists for that shape.
        pillarView.setOnPillarClickListener(new PillarToolView.PillarToolListener() {
            @Override
            public void onNext(String msg) {
                tab2View.performClick();
            }

            @Override
            public void onTypeChanged(String type) {
                currentName = type;
                initViews();
            }
        });

        // A stair shape change re-runs initViews in the same way.
        stairView.setOnStairClickListener(new StairToolView.StairToolListener() {
            @Override
            public void onNext(String msg) {
                tab2View.performClick();
            }

            @Override
            public void onTypeChanged(String shape) {
                currentName = shape;
                initViews();
            }
        });
        // The rounding setting is stored per user id and defaults to true.
        String userId = new UserManager(getActivity()).getUserId();
        roundToTen = AppUtils2.getBoolean(FWApplication.getInstance(), SettingActivity.wallOptimizeKey + "_" + userId, true);
    }


    /**
     * Handles the five registered events. Event 17 carries a number as a string, which replaces
     * the active tab's digits after truncation to int: "2405.7" becomes 2405, shown as 240 with
     * precision 1. A non-numeric string throws from Float.parseFloat. The tab's cleared flag is
     * not set, so a first digit pressed later on that tab still wipes the received value.
     */
    @Override
    public void onEvent(int event, EventBus.Event data) {
        if (event == 17) {
                if (data != null) {
                    String result = ((EventBus.StringData) data).value;
                    if (result != null && !"".equals(result)) {
                        float codecNum = Float.parseFloat(result);
                        if (activeTab == TAB_1) {
                            tab1Digits.clear();
                            tab1Digits = toDigitList((int) codecNum);
                            postDisplay(tab1Digits);
                        } else if (activeTab == TAB_2) {
                            // A received number ends the fresh state for tab 2, and for tabs 3 and
                            // 5 below, whatever the type.
                            cFieldFresh = false;
                            tab2Digits.clear();
                            tab2Digits = toDigitList((int) codecNum);
                            postDisplay(tab2Digits);
                        } else if (activeTab == TAB_3) {
                            dFieldFresh = false;
                            tab3Digits.clear();
                            tab3Digits = toDigitList((int) codecNum);
                            postDisplay(tab3Digits);
                        } else if (activeTab == TAB_4) {
                            tab4Digits.clear();
                            tab4Digits = toDigitList((int) codecNum);
                            postDisplay(tab4Digits);
                        } else if (activeTab == TAB_5) {
                            dFieldFresh = false;
                            tab5Digits.clear();
                            tab5Digits = toDigitList((int) codecNum);
                            postDisplay(tab5Digits);
                        } else if (activeTab == TAB_6) {
                            tab6Digits.clear();
                            tab6Digits = toDigitList((int) codecNum);
                            postDisplay(tab6Digits);
                        }
                    }
                }
        } else if (event == 49) {
            // Event 49 overlays the keypad with the correct-room prompt.
            showCorrectRoomPrompt();
        } else if (event == 51) {
            // Event 51 uses the payload's message when one is present and the room_conflict string
            // otherwise.
            String msg = getResources().getString(R.string.room_conflict);
            if (data != null) {
                String m = ((EventBus.ConflictEventPayload) data).message;
                if (m != null) {
                    msg = m;
                }
            }
            showRoomConflict(msg);
        } else if (event == 15) {
            // Event 15 rechecks readiness to pick the measure key background; event 14 always sets
            // the idle background.
            if (measureManager.isReady()) {
                measureButton.setBackground(getResources().getDrawable(R.drawable.keyboard_measure_selector));
            } else {
                measureButton.setBackground(getResources().getDrawable(R.drawable.icon_measuring_n));
            }
        } else if (event == 14) {
            measureButton.setBackground(getResources().getDrawable(R.drawable.icon_measuring_n));
            showToast("蓝牙断开,请确认测量仪是否打开!");
        }
    }

    /**
     * Covers the keypad with the prompt layout, and animates it in only when it was hidden.
     * INVISIBLE keeps the keypad's space so the dialog does not resize. Both prompts share the two
     * buttons, so their listeners are set again on every call. The right button restores the
     * keypad, posts event 52 and clears resultDelivered; the left button reports onCancel and
     * dismisses.
     */
    private void showRoomConflict(String confictMsg) {
        // 显示提示框，mask 键盘
        final LinearLayout correctRoomLayout = (LinearLayout) keyboardView.findViewById(R.id.ll_correct_room);
        if (correctRoomLayout.getVisibility() == View.GONE) {
            correctRoomLayout.setVisibility(View.VISIBLE);
            correctRoomLayout.startAnimation(AnimationUtils.loadAnimation(keyboardView.getContext(), R.anim.fade_in_from_top));
            keyboardView.findViewById(R.id.ll_keyboard).setVisibility(View.INVISIBLE);
        }
        ((TextView) keyboardView.findViewById(R.id.tv_toast)).setText(confictMsg);

        final Button measureRomButton = (Button) keyboardView.findViewById(R.id.btn_right);
        measureRomButton.setText(getResources().getString(R.string.btn_measure_room));
        measureRomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctRoomLayout.setVisibility(View.GONE);
                keyboardView.findViewById(R.id.ll_keyboard).setVisibility(View.VISIBLE);

                EventBus.post(52);
                resultDelivered = false;
            }
        });

        final Button confirmRomButton = (Button) keyboardView.findViewById(R.id.btn_left);
        confirmRomButton.setText(getResources().getString(R.string.btn_cancel_room)); // cancel room
        confirmRomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keyboardListener != null) {
                    keyboardListener.onCancel();
                    resultDelivered = true;
                }
                dismiss();
            }
        });
    }


    /**
     * The same overlay with other labels. The right button posts event 50 and dismisses with
     * resultDelivered set, so onDestroy sends no onCancel. The left button restores the keypad and
     * posts event 52.
     */
    private void showCorrectRoomPrompt() {
        // 显示提示框，mask 键盘
        final LinearLayout correctRoomLayout = (LinearLayout) keyboardView.findViewById(R.id.ll_correct_room);
        if (correctRoomLayout.getVisibility() == View.GONE) {
            correctRoomLayout.setVisibility(View.VISIBLE);
            correctRoomLayout.startAnimation(AnimationUtils.loadAnimation(keyboardView.getContext(), R.anim.fade_in_from_top));
            keyboardView.findViewById(R.id.ll_keyboard).setVisibility(View.INVISIBLE);
        }
        ((TextView) keyboardView.findViewById(R.id.tv_toast)).setText(getResources().getString(R.string.toast_correct_room));

        final Button measureRomButton = (Button) keyboardView.findViewById(R.id.btn_right);
        measureRomButton.setText(getResources().getString(R.string.btn_correct_room)); // correctRoom
        measureRomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDelivered = true;
                EventBus.post(50);
                dismiss();
            }
        });

        final Button confirmRomButton = (Button) keyboardView.findViewById(R.id.btn_left);
        confirmRomButton.setText(getResources().getString(R.string.btn_measure_room)); // measure room
        confirmRomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyboardView.findViewById(R.id.ll_keyboard).setVisibility(View.VISIBLE);
                correctRoomLayout.setVisibility(View.GONE);

                EventBus.post(52);
                resultDelivered = false;
            }
        });
    }

    /**
     * Defers showDigits to uiHandler so the EditText is updated on that handler's thread, whatever
     * thread delivered the event. The list reference is captured when the task is posted.
     */
    private void postDisplay(final ArrayList tmpDigit) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showDigits(tmpDigit);
            }
        });
    }

    /**
     * Unregisters exactly the events registered in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(17, this);
        EventBus.unregister(49, this);
        EventBus.unregister(51, this);
        EventBus.unregister(15, this);
        EventBus.unregister(14, this);
    }

    /**
     * Skips the toast when the message is null or the fragment is no longer attached to an
     * activity.
     */
    private void showToast(String msg) {
        if (msg != null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
