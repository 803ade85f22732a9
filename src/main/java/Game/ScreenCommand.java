/*
 * One entry of the screen stack kept by ScreenManager: a type, which is 0 when there is nothing to
 * run or paint, and the screen id in value, which GameScreen2 switches on for input and painting.
 */
package Game;

final class ScreenCommand {
    int type;
    int value;

    ScreenCommand(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
