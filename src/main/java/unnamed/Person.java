package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Person extends People {
  public final boolean isPlayer;
  public int reload;
  // the pose drawn: the gun's end, each foot and the body's lift, in pixels
  public int gunX, gunY;
  public int frontX, frontY, backX, backY;
  public int lift;

  public Person(final World world, final int x, final int y, final boolean isPlayer) {
    super(world, x, y);
    this.isPlayer = isPlayer;
    this.ammo = isPlayer ? 60 : 40;
    this.setSpeed(isPlayer ? 300 : 200);
    this.destX = this.getTileX();
    this.destY = this.getTileY();
    this.redraw();
  }

  /** the gun points where the person faces */
  public void redraw() {
    this.gunX = World.dirDx(this.facing) * 7;
    this.gunY = World.dirDy(this.facing) * 4;
  }

  /** a stride: the front foot toward the step, the back foot toward where it came from */
  public void onMove(int direction, int oppDirection, int height) {
    this.frontX = World.dirDx(direction) * 2 * height;
    this.frontY = World.dirDy(direction) * height;
    this.backX = World.dirDx(oppDirection) * 2 * height;
    this.backY = World.dirDy(oppDirection) * height;
    this.lift = height;
  }

  /** drawn with its feet at (x, y) */
  public void draw(Graphics g, int x, int y) {
    g.setColor(0x202018);
    g.drawLine(x, y - 5 - lift, x - 1 + backX, y + backY);
    g.drawLine(x, y - 5 - lift, x + 1 + frontX, y + frontY);
    g.setColor(isPlayer ? 0x3C64C8 : 0xB43228);
    g.fillRect(x - 2, y - 11 - lift, 5, 7);
    g.setColor(0xE0B890);
    g.fillRect(x - 1, y - 14 - lift, 3, 3);
    g.setColor(0x000000);
    g.drawLine(x, y - 8 - lift, x + gunX, y - 8 - lift + gunY);
  }
}
