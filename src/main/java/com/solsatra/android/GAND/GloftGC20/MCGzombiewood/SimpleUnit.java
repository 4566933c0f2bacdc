/*
 * Short-lived unit that joins host list 2 when it activates and leaves it when it deactivates.
 * setArmed picks one of three tile and one-shot animation presets and stores the variant in
 * prevState. updateLogic deactivates the unit as soon as that animation goes idle.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class SimpleUnit extends ZombieUnit {

    public SimpleUnit(Board board) {
        super(board);
    }

    @Override
    public final void onActivate() {
        this.host.add(this, 2);
    }

    /**
     * Variants other than 0 to 2 still activate but set no tile or animation, and updateLogic
     * never deactivates them.
     */
    @Override
    public final void setArmed(int variant) {
        activate();
        this.prevState = (byte) variant;
        switch (variant) {
            case 0:
                setTile(1, 1);
                beginMoveDefault(17, false, GameEngine.baseWidth);
                break;
            case 1:
                setTile(2, 20);
                beginMoveDefault(0, false, GameEngine.baseWidth);
                break;
            case 2:
                setTile(2, 21);
                beginMoveDefault(0, false, GameEngine.baseWidth);
                break;
        }
    }

    @Override
    public final void onDeactivate() {
        this.host.remove((EntityRef) this, 2);
    }

    @Override
    protected final void updateLogic() {
        super.updateLogic();
        switch (this.prevState) {
            case 0:
            case 1:
            case 2:
                if (isIdle()) {
                    deactivate();
                    break;
                }
                break;
        }
    }
}
