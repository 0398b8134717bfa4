/**
 * A rectangle carrying an action code and a parameter; dispatch forwards a press state to the
 * Engine call chosen by that code. create leaves the action at -1, which matches no case of
 * dispatch, so a zone does nothing until setAction assigns a code from 0 to 3.
 */
public final class ActionZone {
    public int x;
    public int y;
    int width;
    int height;
    int action = -1;
    int param;

    private ActionZone() {
    }

    public static ActionZone create(int x, int y, int width, int height) {
        ActionZone zone = new ActionZone();
        zone.x = x;
        zone.y = y;
        zone.width = width;
        zone.height = height;
        return zone;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static void setAction(ActionZone zone, int action, int param) {
        zone.action = action;
        zone.param = param;
    }

    /**
     * Codes 0 and 3 fire only when pressed is 0, and pass only param. Codes 1 and 2 always fire
     * and pass pressed together with param.
     */
    public static void dispatch(ActionZone zone, int pressed) {
        switch (zone.action) {
            case 0:
                if (pressed == 0) {
                    Engine.runCommand(zone.param);
                }
                break;
            case 1:
                Engine.changeValue(pressed, zone.param);
                break;
            case 2:
                Engine.setValue(pressed, zone.param);
                break;
            case 3:
                if (pressed == 0) {
                    Engine.runOnRelease(zone.param);
                }
                break;
        }
    }
}
