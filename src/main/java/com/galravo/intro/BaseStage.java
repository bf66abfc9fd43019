/*
 * Base stage for the game's screens, with show and hide calls that drive empty hooks which
 * subclasses override. show sets the Loading state, shows the banner at the bottom and then calls
 * onLoad. hide sets Hide and then calls onHide. The Back key pops and dismisses the top popup from
 * GameData.popupStack, or falls through to onBack when no popup is open. addContent and dispose
 * create and remove one shared content group.
 */
package com.galravo.intro;

import com.galravo.dialog.PopupLayer;
import com.galravo.manager.ScreenManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class BaseStage extends Stage implements InputProcessor {
    protected boolean disposed = false;
    protected Group contentGroup;
    protected Vector3 tmpVector = new Vector3();
    protected PageState state;

    public BaseStage()
    {
        // The world keeps at least 640x960 units and extends up to 760x1150 to match the screen's
        // aspect ratio.
        super(new ExtendViewport(640, 960, 760, 1150));
    }

    public void show(){
        state = PageState.Loading;
        // Shows the banner, at the bottom, before the subclass builds in onLoad.
        ScreenManager.getInstance().getGame().showBanner();
        ScreenManager.getInstance().getGame().changeBannerPosition(true);
        onLoad();
    }
    protected void onLoad(){

    }

    public void onPause(){

    }
    public void onResume(){

    }
    /**
     * Pops from the top of GameData.popupStack, discarding null entries, and closes the first
     * popup it finds; onBack runs only when no popup was closed.
     */
    public void goBack(){
        PopupLayer dlg = null;
        if(GameData.popupStack.size() > 0){
            int lastIndx = GameData.popupStack.size() - 1;
            dlg = GameData.popupStack.get(lastIndx);
            GameData.popupStack.remove(lastIndx);
            while(dlg == null && GameData.popupStack.size() > 0) {
                lastIndx = GameData.popupStack.size() - 1;
                dlg = GameData.popupStack.get(lastIndx);
                GameData.popupStack.remove(lastIndx);
            }
        }
        boolean isHandled = false;

        if(dlg != null){
            dlg.dismiss();
            isHandled = true;
        }

        if(!isHandled){
            onBack();
        }

    }
    protected void onBack(){

    }
    @Override
    public boolean keyDown(int keycode){
        boolean result = false;

        // Back is consumed here but still reported as unhandled, since result stays false; any
        // other key goes to Stage's own handling.
        if(keycode==Input.Keys.BACK)
        {
            goBack();
        }else result = super.keyDown(keycode);

        return result;
    }

    public void addContent(){
        // Resets disposed so a stage can be reused after dispose; each call adds another new group
        // to the stage.
        disposed = false;
        contentGroup = new Group();
        addActor(contentGroup);

    }

    public void dispose(){
        disposed = true;
        // The null check lets dispose run more than once, or before addContent has been called.
        if(contentGroup != null){
            contentGroup.remove();
            contentGroup = null;
        }
    }
    public void onShown(){

    }
    public  void onHidden(){

    }
    public void hide() {
        state = PageState.Hide;
        onHide();
    }
    protected void onHide() {

    }

    /**
     * States a page can be in; this class itself sets only Loading and Hide.
     */
    enum PageState {
        None,
        Loading,
        Wait,
        Finish,
        Pause,
        GameOver,
        Mission,
        Shop,
        Hide,
        AskExtraMove,
        WinDlg,
        BuyBooster,
        SaleDialog
    }
}
