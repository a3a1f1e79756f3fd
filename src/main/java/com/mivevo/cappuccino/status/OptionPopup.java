/*
 * Draws a settings panel near the bottom-right corner with either two sound toggles or three
 * push-notification toggles, chosen by the type given to Init(int). Each row of a vertical list
 * holds a background plus an ON button and an OFF button with the same id, and which one is
 * visible follows m_seafood.m_option when the list is built. A click swaps the visible button and
 * flips the matching 0/1 flag. For sound it then starts, resumes or pauses background music; for
 * notifications it sends the settings on an AsyncTask. Exit drops the list and saves the options.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.common.QtVerticalList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class OptionPopup implements IGameScreen, IQtButton {
    static final int BTN_CLOSE = 0;
    /**
     * Row buttons use the id BTN_OPTION plus the row index, so any id from 100 up maps back to a
     * row, and 0 stays free for the close button.
     */
    static final int BTN_OPTION = 100;
    static final int PUSH_NOTI = 0;
    static final int SOUND = 1;

    Cappuccino m_seafood;
    QtButton m_closeBtn;
    int m_sx, m_sy;

    int m_nType;
    QtVerticalList m_qtListOption;

    public OptionPopup(Cappuccino seafood) {
        m_seafood = seafood;
        // This anchors the panel near the bottom-right: on an 800x480 screen m_sx = 800 - 309 - 12
        // = 479 and m_sy = 480 - 401 - 12 = 67.
        m_sx = Cappuccino.SCREEN_WIDTH - 309 - 12;
        m_sy = Cappuccino.SCREEN_HEIGHT - 401 - 12;
    }

    @Override
    public boolean onButtonClicked(int nBtnId) {
        m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
        switch (nBtnId) {
            case BTN_CLOSE:
                Exit();
                break;
            default:
                if (nBtnId >= BTN_OPTION) {
                    int nId = nBtnId - BTN_OPTION;
                    // Gets row nId and flips setDraw on both of its buttons, which swaps ON and
                    // OFF; the background item is skipped because it is not a QtButton.
                    List<QtItem> itemList = m_qtListOption.get(nId);
                    for (QtItem item : itemList) {
                        if (item.m_obj instanceof QtButton) {
                            QtButton qtBtn = (QtButton) item.m_obj;
                            qtBtn.setDraw(!qtBtn.getDraw());
                        }
                    }

                    if (m_nType == SOUND) {
                        if (nId == 0) {
                            // The flags hold 0 or 1, so 1 - x toggles them: 1 becomes 0 and 0
                            // becomes 1.
                            m_seafood.m_option.m_soundBack = 1 - m_seafood.m_option.m_soundBack;
                            if (m_seafood.m_option.m_soundBack == 1) {
                                // If there is no player yet, a looping track is chosen by day or
                                // night and by whether the floor is 2; if there is one, the paused
                                // track resumes.
                                if (m_seafood.m_sound.m_mp == null) {
                                    if (m_seafood.m_myShop.m_isNight) {
                                        if (m_seafood.m_userMgr.m_floor == 2)
                                            m_seafood.m_sound.PlayBackground(R.raw.wk_main_night, true);
                                        else
                                            m_seafood.m_sound.PlayBackground(R.raw.main_night, true);
                                    } else {
                                        if (m_seafood.m_userMgr.m_floor == 2)
                                            m_seafood.m_sound.PlayBackground(R.raw.wk_main_day, true);
                                        else
                                            m_seafood.m_sound.PlayBackground(R.raw.main_day, true);
                                    }
                                }
                                else
                                    m_seafood.m_sound.resume();
                            } else {
                                m_seafood.m_sound.pause();
                            }
                        } else if (nId == 1) {
                            m_seafood.m_option.m_soundEffect = 1 - m_seafood.m_option.m_soundEffect;
                        }
                    } else if (m_nType == PUSH_NOTI) {
                        if (nId == 0) {
                            m_seafood.m_option.m_notiFood = 1 - m_seafood.m_option.m_notiFood;
                            // Each change to a notification setting is sent at once on a
                            // background task.
                            setPushNoti();
                        }
                        else if (nId == 1) {
                            m_seafood.m_option.m_notiFriend = 1 - m_seafood.m_option.m_notiFriend;
                            setPushNoti();
                        }
                        else if (nId == 2) {
                            m_seafood.m_option.m_notiNote = 1 - m_seafood.m_option.m_notiNote;
                            setPushNoti();
                        }
                    }
                }
                break;
        }
        return false;
    }

    public boolean Init(int nType) {
        // The type must be set before Init builds the list, because the row count and the starting
        // button states depend on it.
        m_nType = nType;
        return this.Init();
    }

    @Override
    public boolean Init() {
        InitOptionList();
        return false;
    }

    void InitOptionList() {
        // The list is built only once; Exit sets it to null, so the next Init rebuilds it from the
        // current type and option values.
        if (m_qtListOption == null) {
            m_qtListOption = new QtVerticalList(m_seafood, m_seafood.m_resource);
            m_qtListOption.setLayout(m_sx + 32, m_sy + 112, 231, 258, 231, 84, 2);
           m_qtListOption.setScrollLayout(m_sx + 265, m_sy + 112, 258);

            // Sound has two rows (background music and effects); push has three, where rows 0 to 2
            // match the food, friend and note flags.
            int nCnt = 2;
            if (m_nType == PUSH_NOTI)
                nCnt = 3;

            for (int i = 0; i < nCnt; i++) {
                List<QtItem> itemList = new ArrayList<QtItem>();

                Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_OPTION_BACK02");
                QtItem item = new QtItem(0, 0, bitmap);
                itemList.add(item);
                // The ON and OFF buttons sit at the same offset (153, 7) in the row and share the
                // id i + BTN_OPTION, so whichever one is visible triggers the same toggle.
                QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_OPTION_ON", i + BTN_OPTION, this);
                if (m_nType == SOUND) {
                    if ((i == 0 && m_seafood.m_option.m_soundBack == 1) || (i == 1 && m_seafood.m_option.m_soundEffect == 1))
                        qtBtn.setDraw(true);
                    else
                        qtBtn.setDraw(false);
                } else {
                    if ((i == 0 && m_seafood.m_option.m_notiFood == 1) || (i == 1 && m_seafood.m_option.m_notiFriend == 1) || (i == 2 && m_seafood.m_option.m_notiNote == 1))
                        qtBtn.setDraw(true);
                    else
                        qtBtn.setDraw(false);
                }
                item = new QtItem(153, 7, qtBtn);
                itemList.add(item);
                qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_OPTION_OFF", i + BTN_OPTION, this);
                if (m_nType == SOUND) {
                    if ((i == 0 && m_seafood.m_option.m_soundBack == 0) || (i == 1 && m_seafood.m_option.m_soundEffect == 0))
                        qtBtn.setDraw(true);
                    else
                        qtBtn.setDraw(false);
                } else {
                    if ((i == 0 && m_seafood.m_option.m_notiFood == 0) || (i == 1 && m_seafood.m_option.m_notiFriend == 0) || (i == 2 && m_seafood.m_option.m_notiNote == 0))
                        qtBtn.setDraw(true);
                    else
                        qtBtn.setDraw(false);
                }
                item = new QtItem(153, 7, qtBtn);
                itemList.add(item);
                m_qtListOption.add(itemList);
            }
        }
    }

    void setPushNoti() {
        pushNotiTask task = new pushNotiTask();
        // The AsyncTask runs setPushNoti off the UI thread, and onPostExecute does nothing with
        // the flag it returns.
        task.execute((Void) null);
    }
    private class pushNotiTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = m_seafood.m_userMgr.setPushNoti();
            return result;

        }
        @Override
        protected void onProgressUpdate(Void... vParams) {
        }
        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
    @Override
    public boolean ProcessGame() {
        return false;
    }

    @Override
    public boolean UpdateGame() {
        drawOption();
        return false;
    }

    void drawOption() {
        m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
        m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_OPTION_BACK", m_sx, m_sy);
        if (m_closeBtn == null)
            m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(m_sx + 249, m_sy - 7), "01MD_MD_00X", BTN_CLOSE, this);
        if (m_nType == PUSH_NOTI) {
            m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_OPTION_PUSH", m_sx + 98, m_sy + 28);
        } else if (m_nType == SOUND) {
            m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_OPTION_SOUND", m_sx + 117, m_sy + 29);
        }
        m_closeBtn.draw();

        if (m_nType == SOUND)
            m_qtListOption.draw(6, m_seafood.m_canvas);
        else
            m_qtListOption.draw(7, m_seafood.m_canvas);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // The close button sees the touch first, and the list gets it only when the close button
        // did not consume it; both must already exist, so drawOption has to have run.
        return m_closeBtn.checkTouchEvent(event) || m_qtListOption.checkTouchEvent(event);
    }

    public void Exit() {
        // Clears the owner's m_bOption flag, and the options are saved once here instead of on
        // each click.
        m_seafood.m_myShop.m_bOption = false;
        m_qtListOption = null;
        m_seafood.m_option.saveOption();
    }
}
