/*
 * A short effect animation drawn at its owner's x and at y minus the owner's height. It moves
 * forward one column every fourth frame-counter tick and plays twice in total. It then flags its
 * own entry in the game screen's effects list as removable, and it has no bounds or rects for
 * collision.
 */
import javax.microedition.lcdui.Graphics;

public final class PatrolActor extends GameObject {
    public GameObject owner;
    private SelectionGrid animation;
    private short replays;

    public PatrolActor(GameObject owner, SelectionGrid animation) {
        this.owner = owner;
        this.animation = animation;
    }

    public final short[] getBounds() {
        return null;
    }

    public final short[] getFrameBounds(int kind) {
        return null;
    }

    public final void draw(Graphics g) {
        animation.setPosition(owner.x, owner.y - owner.height);
        animation.draw(g);
        if (GameCanvas.instance.frameCounter % 4 == 0) {
            if (animation.columnIndex < animation.getCellCount() - 1) {
                animation.advance(false);
            } else if (replays < 1) {
                replays++;
                animation.setColumn(0);
            } else {
                // animation finished: flag this effect for removal
                for (int k = 0; GameCanvas.instance.gameScreen.effects.objects != null && k < GameCanvas.instance.gameScreen.effects.objects.length; k++) {
                    if (GameCanvas.instance.gameScreen.effects.objects[k] == this) {
                        GameCanvas.instance.gameScreen.effects.objects[k].removable = true;
                    }
                }
            }
        }
    }

    public final void drawEffect(Graphics g) {
    }
}
