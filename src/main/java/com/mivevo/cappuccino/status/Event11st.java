/*
 * Runs a popup for a promotional event: each frame, UpdateGame dims the screen and draws either
 * the event panel or, after a coupon reward, the coupon panel. The panel's art and its buttons are
 * created lazily on the first draw, so handleTouchEvent needs at least one UpdateGame call before
 * it. Pressing the reward button picks one outcome from m_elevenPresent, then stores it as the
 * claimed item and pushes a user update. Closing frees the panel sprite, forwards BTN_CLOSE to the
 * handler and clears the shop's reference to this screen.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

public class Event11st implements IGameScreen, IQtButton {

    public static final int BTN_CLOSE = 0;
    public static final int BTN_REWARD = 1;

    final int STATUS_EVENT = 0;
    final int STATUS_COUPON = 1;
    Cappuccino m_seafood;
    CSprite m_11stSpr;
    IQtButton m_handler;
    QtButton m_closeBtn;
    QtButton m_rewardBtn;
    /**
     * Set once a reward is claimed. From then on the reward button is neither drawn nor tested for
     * touches.
     */
    boolean m_bRewarded;
    /**
     * Chooses the panel UpdateGame draws. It starts at STATUS_EVENT and changes only in
     * showReward, when the present is a coupon.
     */
    int m_status;

    public Event11st(Cappuccino seafood) {
        m_seafood = seafood;
        m_status = STATUS_EVENT;
    }

    @Override
    public boolean onButtonClicked(int nBtnId) {
        // The click sound plays for any id, including ids matching neither button. The method
        // always returns false.
        m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
        if(nBtnId == BTN_CLOSE)
            Exit();
        else if(nBtnId == BTN_REWARD)
            showReward();
        return false;
    }

    void runLottery() {
        int decoIdx = 0;
        // The random value is mapped to a decoration index: 0 gives 3, 1 gives 1, 2 gives 6. Any
        // other value leaves the index at 0.
        switch (m_seafood.m_util.MakeRand(0, 2)) {
            case 0:
                decoIdx = 3;
                break;
            case 1:
                decoIdx = 1;
                break;
            case 2:
                decoIdx = 6;
                break;
        }
        // The loop calls runLottery until it returns false, so this method does not return until
        // the lottery completes.
        DecoLottery deco = new DecoLottery(m_seafood, decoIdx, 300);
        while(deco.runLottery());
    }

    void showReward() {
        // Set before the switch, so the reward button drops out even when m_elevenPresent matches
        // no case. The claim is still saved below in that case.
        m_bRewarded = true;
        switch (m_seafood.m_userMgr.m_userInfo.m_elevenPresent) {
            case 1:
                runLottery();
                break;
            case 2:
                m_seafood.showAlert(m_seafood.getString(R.string.event11st_13), true);
                m_seafood.m_sound.PlayEffect(R.raw.lottery_cash);
                m_seafood.m_userMgr.addGariby(1);
                break;
            case 3:
                m_seafood.showAlert(m_seafood.getString(R.string.event11st_14));
                m_seafood.m_sound.PlayEffect(R.raw.lottery_gold);
                m_seafood.m_userMgr.addGold(1000);
                break;
            case 4:
                // Switches UpdateGame to drawCoupon. The particles are initialised here because
                // drawCoupon draws them on every frame.
                m_status = STATUS_COUPON;
                m_seafood.m_particle.InitParticle();
                m_seafood.m_sound.PlayEffect(R.raw.lottery_cash);
                break;
        }
        // The reward is saved at once, and elevenItem tells the server it was claimed.
        m_seafood.m_userMgr.m_userInfo.m_elevenItem = m_seafood.m_userMgr.m_userInfo.m_elevenPresent;
        // The count is set to 1 whatever the outcome.
        m_seafood.m_userMgr.m_userInfo.m_elevenItemCnt = 1;
        m_seafood.m_userMgr.update(true, false);
    }

    public void setHandler(IQtButton handler) {
        m_handler = handler;
    }

    @Override
    public boolean Init() {
        return false;
    }

    void Exit() {
        // The sprite is freed and the references cleared before the handler hears BTN_CLOSE. If
        // the screen is drawn again, the sprite and buttons are rebuilt lazily.
        m_seafood.m_sprite.DeleteSprite(m_11stSpr);
        m_11stSpr = null;
        m_closeBtn = null;
        m_rewardBtn = null;

        if(m_handler != null)
            m_handler.onButtonClicked(BTN_CLOSE);
        // Clears the shop's reference to this screen.
        m_seafood.m_myShop.m_event11st = null;
    }

    @Override
    public boolean ProcessGame() {
        return false;
    }

    @Override
    public boolean UpdateGame() {
        m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
        switch (m_status) {
            case STATUS_EVENT:
                drawEvent();
                break;
            case STATUS_COUPON:
                drawCoupon();
                break;
        }
        return false;
    }

    void drawCoupon() {
        // Centres an 800x480 layout on the screen. For example, a 1280-wide screen gives dx =
        // (1280 - 800) / 2 = 240.
        int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
        int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
        if(m_11stSpr == null)
            m_11stSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_11ST", 0, 0);
        m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_11stSpr, dx, dy, 0);

        Paint paint = m_seafood.m_paint;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(24);
        paint.setColor(Color.rgb(223, 0, 24));

        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_07),
                Cappuccino.SCREEN_WIDTH / 2, dy + 200, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(false);
        paint.setTextSize(18);
        // This is the same Paint object as paint, so the grey also applies to the two lines of
        // text that follow.
        m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
        m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
                "00COM_COM_EVENT_11ST_COUPON", Cappuccino.SCREEN_WIDTH / 2 - 107, dy + 220);

        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_09),
                Cappuccino.SCREEN_WIDTH / 2, dy + 330, paint);
        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_10),
                Cappuccino.SCREEN_WIDTH / 2, dy + 355, paint);

        if(m_closeBtn == null)
            m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource,
                    new Point(dx + 716, dy + 61), "01MD_MD_00X", BTN_CLOSE, this);
        m_closeBtn.draw();

        // Particles are drawn last, so they appear over the panel and the close button.
        m_seafood.m_particle.drawParticle();
    }

    void drawEvent() {
        int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
        int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
        if(m_11stSpr == null)
            m_11stSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_11ST", 0, 0);
        m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_11stSpr, dx, dy, 0);

        Paint paint = m_seafood.m_paint;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(24);
        paint.setColor(Color.rgb(223, 0, 24));

        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_01),
                Cappuccino.SCREEN_WIDTH / 2, dy + 200, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(false);
        paint.setTextSize(18);
        m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));

        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_02, m_seafood.m_userMgr.m_userInfo.m_11stTo),
                Cappuccino.SCREEN_WIDTH / 2, dy + 230, paint);
        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_03),
                Cappuccino.SCREEN_WIDTH / 2, dy + 255, paint);
        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_04),
                Cappuccino.SCREEN_WIDTH / 2, dy + 280, paint);
        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_05),
                Cappuccino.SCREEN_WIDTH / 2, dy + 305, paint);
        m_seafood.m_graphics.drawText(m_seafood.getString(R.string.event11st_06),
                Cappuccino.SCREEN_WIDTH / 2, dy + 330, paint);

        // Until a reward is claimed, the reward button is centred by subtracting half the width of
        // its background image from the screen centre.
        if(!m_bRewarded) {
            Bitmap backImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_POPUP_OBACK");
            if(m_rewardBtn == null)
                m_rewardBtn = new QtButton(m_seafood, m_seafood.m_resource,
                    new Point(Cappuccino.SCREEN_WIDTH / 2 - backImg.getWidth() / 2, dy + 360),
                    "00COM_COM_POPUP_OBACK", BTN_REWARD, this);
            m_rewardBtn.draw();

            m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2, dy + 410,
                    m_seafood.getString(R.string.event11st_12),
                    m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
        }
        // Both panels share one close button. Whichever draw runs first creates it, at the same
        // offset from the centred layout.
        if(m_closeBtn == null)
            m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource,
                    new Point(dx + 716, dy + 61), "01MD_MD_00X", BTN_CLOSE, this);
        m_closeBtn.draw();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // The close button is tested first, and the || stops there if it takes the touch. The
        // reward button is tested only while no reward is claimed, which is the only time
        // drawEvent creates it.
        return m_closeBtn.checkTouchEvent(event) ||
                (!m_bRewarded && m_rewardBtn.checkTouchEvent(event));
    }

}
