/*
 * Models one actor on an 80 by 80 tile grid: its position, pending step, facing, sight and firing
 * sectors, and turning. Positions are kept in fixed point, so posX is tile*1200 and posY is
 * tile*600. pathToward runs a greedy search over the shared World.grid and leaves only a single
 * step in moveX/moveY. It writes temporary node markers into the grid and then clears them. aimAt
 * sets turnStep through canShootAt and computeTurn. Subclasses supply onMove and redraw, which
 * turnFacing and pathToward call.
 */
package unnamed;

public abstract class People {
  /**
   * Fixed-point coordinate: tile x times 12 units times 100, so tile 3 gives 3600; posY works the
   * same way with 6 units per tile.
   */
  public int       posX;
  public int       posY;
  private final World world;
  public int       health;

  /**
   * Pending one-tile step from the current tile, set by pathToward; while either is non-zero,
   * pathToward returns without searching.
   */
  public int  moveX
            , moveY
             ;
  public int       shots;
  public int       score;
  /**
   * Direction 0..7 as returned by directionOf, clockwise from north (0) through east (2), south
   * (4) and west (6); canSeeAt and canShootAt pick their sector tables by it.
   */
  public int       facing;
  public int       speed;
  public int       ammo;
  public boolean visible;
  /**
   * hasMoved compares these to the world's targetX/targetY.
   */
  public int  lastX;
  public int  lastY;
  /**
   * Derived by setSpeed as half of speed, rounded down.
   */
  public int       stepLimit;
  /**
   * Remaining turn set by computeTurn, two units per 45-degree step; a negative value means facing
   * increases (clockwise), a positive one means it decreases. aimAt does nothing while it is
   * non-zero.
   */
  public int  turnStep;
  public boolean moving;
  public int  destX;
  public int  destY;

  /**
   * A negative x means "place randomly": positions are drawn and retried until the 5x5 tile block
   * around the spot holds no -80 tile and the spot overlaps no other world object; otherwise x and
   * y are taken as tile coordinates.
   */
  public People(final World world, final int x, final int y) {
    this.world = world;
    int  stuck;

    this.score=this.shots=this.moveX=this.moveY=0;
    this.facing  = 5;
    this.health    = 100;
    if(x<0) {
      /*  choose a free location on the map */
      do {
        // pickPosition is asked about a point in 5..75 on each axis and returns a packed value
        // decoded by setPackedPosition; the margin keeps the plus-or-minus 2 tile scan below
        // inside the map.
        this.setPackedPosition( world.pickPosition( World.randomInRange( 5, 75 ), World.randomInRange( 5, 75 ), false ) );
        stuck=0;
        final int markTX = this.getTileX();
        final int markTY = this.getTileY();
        /* look for blocking tiles nearby */
        for( int touchTX = -2; touchTX <= 2; touchTX++ ) {
          for( int touchTY = -2; touchTY <= 2; touchTY++ ) {
            // world.tiles is indexed row first, [y][x], unlike World.grid, which pathToward
            // indexes [x][y].
            switch(world.tiles[markTY+touchTY][markTX+touchTX]) {
              case -80:
                stuck = 1;
                break;
              default:
                break;
            }
            if ( stuck != 0 ) {
              break;
            }
          }
          if ( stuck != 0 ) {
            break;
          }
        }
        if(stuck==0) {
          /* any object overlapping */
          for( int other = 0; other < world.otherCount; other++) {
            // Other objects are described by centre and half sizes, passed here as full extents of
            // 2*half-1 tiles.
            if ( World.overlapsOther(markTX,markTY,world.otherX[other],world.otherY[other],(world.otherHalfW[other]*2-1),(world.otherHalfH[other]*2-1)) ) {
              stuck = 1;
              break;
            }
          }
        }
      } while(stuck != 0);

    } else {
      this.setTilePosition(x, y);
    }
    this.moving=true;
  }

  /**
   * While moving, this is the tile being stepped into; when not moving, only a positive moveX
   * still adds one tile, and zero or negative gives the current tile.
   */
  public final int getTargetX() {
    if(this.moving) {
      return this.getTileX() + this.moveX;
    } else if(this.moveX > 0) {
      return this.getTileX() + 1;
    } else {
      return this.getTileX();
    }
  }

  public final int getTargetY() {
    if(this.moving) {
      return this.getTileY() + this.moveY;
    } else if(this.moveY > 0) {
      return this.getTileY() + 1;
    } else {
      return this.getTileY();
    }
  }

  /**
   * Integer division turns the fixed-point value back into a tile, e.g. posX 5100 / 1200 gives
   * tile 4.
   */
  public final int getTileX() {
    return this.posX/12/100;
  }

  public final int getTileY() {
    return this.posY/6/100;
  }

  public final int getCellIndex() {
    return this.world.cellIndexOf( this.getTileX(), this.getTileY() );
  }

  /**
   * Maps only the signs of dx and dy to a facing, clockwise from 0 for straight up (dy < 0); a
   * zero offset (0,0) falls into the dx == 0 branch and gives 4.
   */
  public static int directionOf( int dx, int dy ) {
    if (dx < 0) {
      if (dy < 0) {
        return 7;
      } else if (dy == 0) {
        return 6;
      } else {
        return 5;
      }
    } else if (dx == 0) {
      if (dy < 0) {
        return 0;
      } else {
        return 4;
      }
    } else {
      if (dy < 0) {
        return 1;
      } else if (dy == 0) {
        return 2;
      } else {
        return 3;
      }
    }
  }

  /**
   squared distance
   */

  public final int distanceSquaredTo(People other) {
    // Both this and distanceSquaredToPoint work in whole tiles, so callers compare against squared
    // limits, e.g. 2 means "adjacent, including diagonals".
    return (this.getTileX() - other.getTileX()) * (this.getTileX() - other.getTileX()) + (this.getTileY() - other.getTileY()) * (this.getTileY() - other.getTileY());
  }

  public final int distanceSquaredToPoint(int tx, int ty) {
    return (this.getTileX() - tx) * (this.getTileX() - tx) + (this.getTileY() - ty) * (this.getTileY() - ty);
  }
  /** searches a path toward the target and takes its first step */
  public final void pathToward(int tarx, int tary, int min_distance) {
    // Exits early when a step is already pending, the target is off the 0..79 board, or the
    // squared distance is below min_distance; any exception is printed and the step is skipped.
    try {
      if ((this.moveX != 0) || (this.moveY != 0)) {
        return;
      }
      if ((tarx < 0) || (tary < 0) || (tarx >= 80) || (tary >= 80)) {
        return;
      }
      // close enough
      if ((this.distanceSquaredToPoint(tarx, tary)) < min_distance) {
        return;
      }
      // The origin is stored as bytes, like the path arrays; 0..79 fits.
      final byte org_x = (byte) this.getTileX();
      final byte org_y = (byte) this.getTileY();
      int terminal_index = 0;
      short target_cell=0;
      // Targets on the outer ring are pulled one tile inward, e.g. (0,79) becomes (1,78); the
      // clamped cell is the one saved and later restored.
      if ( tarx == 0 ) {
        tarx = 1;
      }
      if ( tary == 0 ) {
        tary = 1;
      }
      if ( tarx == 79 ) {
        tarx = 78;
      }
      if ( tary == 79 ) {
        tary = 78;
      }
      target_cell = World.grid[tarx][tary];
      // mark free border cells as walls
      for(int index = 0; index < 80;index++) {
        if((World.grid[index][0]==0)) {
          World.grid[index][0] = 10300;
        }
        if( (World.grid[index][79] ==0) ) {
          World.grid[index][79] = 10300;
        }
      }
      // Border cells set to 10300 are the only ones the restore loops further down reset, so any
      // border cell already non-zero keeps its value.
      for(int index = 0; index < 80; index++) {
        if(World.grid[0][index]==0) {
          World.grid[0][index] = 10300;
        }
        if(World.grid[79][index]==0) {
          World.grid[79][index] = 10300;
        }
      }
      // Node 0 is the origin, with cost 15000 and g 0. pathCost holds the squared distance to the
      // target, negated once a node is closed; pathG holds the step cost from the origin. The
      // origin is marked with 10000, the same 10000+index form the search uses to tag cells with
      // their node index.
      this.world.pathX[0] = org_x;
      this.world.pathY[0] = org_y;
      this.world.pathCost[0] = 15000;
      this.world.pathG[0] = 0;
      World.markCell(org_x, org_y, 10000);
      int index;
      int remembersq;
      while( true ) {
        // find cheapest open node
        int best_f = 2000000;
        // 300 is both the node capacity and the "nothing open" sentinel; selection keeps the
        // lowest non-negative pathCost, so the search is greedy on distance to the target rather
        // than on g.
        index = 300;
        remembersq = 30000;
        for(int index2 = 0; index2 <= terminal_index; index2++) {
          if ( ( this.world.pathCost[index2] >= 0) && (this.world.pathCost[index2] < best_f) ) {
            best_f = this.world.pathCost[index2];
            index = index2;
          }
        }

        if ( index == 300 ) {
          /* list empty, path does not exist! */
          break;
        } else {
          final int closed = index;
          boolean reached = false;
          for(int scan = 0; scan < 8; scan++) {
            int off_x = World.dirDx(scan);
            int off_y = World.dirDy(scan);
            /* off-board ? */
            if ( ((this.world.pathX[closed] + off_x) >= 0 && (this.world.pathX[closed] + off_x) <= 79) && ((this.world.pathY[closed] + off_y) >= 0 && (this.world.pathY[closed] + off_y) <= 79) ) {
              // Cells with value 255 are occupied and are skipped, as are values above 10300; zero
              // means free, and 10000..10299 means a cell already holding a node.
              if ((World.grid[this.world.pathX[closed] + off_x][this.world.pathY[closed] + off_y] != 255) && (World.grid[this.world.pathX[closed] + off_x][this.world.pathY[closed] + off_y] <= 10300) ) {
                final int cost;
                // Straight steps cost 10 and diagonal ones 14, roughly 10 times the square root of
                // 2, so g approximates path length in tenths of a tile.
                if ( off_x == 0 || off_y == 0 ) {
                  cost = 10;
                } else {
                  cost = 14;
                }
                // An already-tagged cell only has its g lowered when this route is cheaper; its
                // distance key and index stay as they were.
                if ( World.grid[this.world.pathX[closed] + off_x][this.world.pathY[closed] + off_y] >= 10000 ) { // old node
                  // keep the cheaper way to reach it
                  index = World.grid[this.world.pathX[closed] + off_x][this.world.pathY[closed] + off_y] - 10000;
                  if((this.world.pathG[closed] + cost) < this.world.pathG[index]) {
                    this.world.pathG[index] = (short)((this.world.pathG[closed] + cost));
                  }
                } else { // new node
                  // The new node's key is its squared distance to the (clamped) target; a value of
                  // 2 or less means it is on or next to the target, which ends the expansion at
                  // once.
                  remembersq = ((this.world.pathX[closed] + off_x) - tarx) * ((this.world.pathX[closed] + off_x) - tarx) + ((this.world.pathY[closed] + off_y) - tary) * ((this.world.pathY[closed] + off_y) - tary);
                  terminal_index++;
                  // When a new node would exceed the 300-slot arrays it is not stored and the
                  // expansion stops; the check at 264 then leaves the search.
                  if(terminal_index < 300) {
                    this.world.pathX[terminal_index] = (byte) (this.world.pathX[closed] + off_x);
                    this.world.pathY[terminal_index] = (byte) (this.world.pathY[closed] + off_y);
                    this.world.pathCost[terminal_index] = (short)remembersq;
                    this.world.pathG[terminal_index] = (short)((this.world.pathG[closed] + cost));
                    // remember state
                    World.grid[this.world.pathX[terminal_index]][this.world.pathY[terminal_index]] = (short)(10000+terminal_index);
                    reached = true;
                    if ( remembersq <= 2 )  {
                      break;
                    }
                  } else {
                    break;
                  }
                }
              }
            }
          }
          /* no new neighbour was opened: close this node */
          if ( reached == false ) {
            // A node that opened no new neighbour is closed by making its key negative, which
            // keeps it out of later selection but still shows it as used.
            this.world.pathCost[closed] = (short) -(Math.abs(this.world.pathCost[closed]));
          } else if ( remembersq <= 2 ) {
            break;
          }
          /* emergency - memory fill-up - break */
          if ( terminal_index >= 300 )  {
            break;
          }
        }}
      // A path exists only if the last node created lay within squared distance 2 of the target.
      // Example: origin (10,10), target (14,10): nodes open at (11,10), (12,10), (13,10); at
      // (13,10) the key is 1, so the search stops.
      if ( remembersq <= 2 ) {
        {
          // reconstruct path [backwards to origin]
          int xpos = tarx;
          int ypos = tary;
          int vec_fx;
          int vec_fy;
          int n;
          // Walks back from the target by repeatedly moving to the tagged neighbour with the
          // smallest g, until the position is adjacent to the origin; in the example above this
          // ends at (11,10).
          while( ((xpos - org_x) * (xpos - org_x) + (ypos - org_y) * (ypos - org_y)) > 2 ) {
            int best_g = 2000000;
            for(int direction2 = 0; direction2 < 8; direction2++) {
              vec_fx = World.dirDx(direction2);
              vec_fy = World.dirDy(direction2);
              // Only cells in 10000..10299 count, so occupied cells, border sentinels and
              // untouched cells are never chosen.
              if ( World.grid[xpos + vec_fx][ypos + vec_fy] < 10300 && (World.grid[xpos + vec_fx][ypos + vec_fy] >= 10000) ) {
                n = World.grid[xpos + vec_fx][ypos + vec_fy] - 10000;
                if((this.world.pathG[n] < best_g)) {
                  index = n;
                  best_g = this.world.pathG[n];
                }
              }
            }
            xpos = this.world.pathX[index];
            ypos = this.world.pathY[index];
          } // loop
          // Only the first step is kept: (11,10) minus (10,10) gives moveX 1, moveY 0. aimAt turns
          // toward that step and redraw is called.
          this.moveX = xpos - org_x;
          this.moveY = ypos - org_y;
          this.aimAt(xpos, ypos);
          this.redraw();
        }
      }

      // restore border
      for(int edge = 0; edge < 80; edge++) {
        // Runs whether or not a path was found, so the grid gets its border values back after
        // every search that gets this far.
        if(World.grid[edge][0] == 10300) {
          World.grid[edge][0]=0;
        }
        if(World.grid[edge][79] == 10300) {
          World.grid[edge][79]=0;
        }
      }
      for(int edge = 0; edge < 80; edge++) {
        if(World.grid[0][edge] == 10300) {
          World.grid[0][edge]=0;
        }
        if(World.grid[79][edge] == 10300) {
          World.grid[79][edge]=0;
        }
      }
      // clear path
      for(int node = 0; node <= terminal_index; node++) {
        // Every node cell, including the origin, is reset to 0; the origin is marked occupied
        // again, the target cell gets its saved value back, and the tile being stepped into is
        // reserved with 255 so other searches avoid it.
        World.grid[this.world.pathX[node]][this.world.pathY[node]] = 0;
      }
      // origin occupied
      World.grid[org_x][org_y] = 255;
      // target restored
      World.grid[tarx][tary] = target_cell;
      // block target
      World.grid[this.getTileX() + this.moveX][ this.getTileY() + this.moveY] = 255;
      // moving is set even when no path was found, in which case moveX/moveY stay 0.
      this.moving = true;
    } catch(Exception e) {
      System.out.println("People.follow:" + e);
    }
  }
  /**
   * Marks the current tile as occupied (255) in the shared grid; errors such as an out-of-range
   * tile are printed, not thrown.
   */
  public final void occupyCell() {
    try {
      World.grid[this.getTileX()][this.getTileY()] = 255;
    } catch(Exception e) {
      System.out.println("occupy_cell: " + e);
    }
  }

  /**
   * With moving set, getTargetX/Y are the current tile plus the step, so this frees both the tile
   * being entered and the tile being left.
   */
  public final void clearCells() {
    int px = this.getTargetX();
    int py = this.getTargetY();
    World.grid[px][py] = 0;
    World.grid[px - this.moveX][py - this.moveY] = 0;
  }

  /**
   * False only when lastX/lastY match the world's targetX/targetY; updateVisibility does its
   * checks only in that case.
   */
  public final boolean hasMoved() {
    if((this.lastX == this.world.targetX) && (this.lastY == this.world.targetY)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Implemented by subclasses; not called anywhere in this class.
   */
  public abstract void onMove(int direction, int oppDirection, int height);

  /**
   * True when the tile lies in the view sector for the current facing and obstructionAt reports 0
   * between it and this tile. The own tile always counts, and adjacent tiles count when nearby is
   * set.
   */
  public final boolean canSeeAt(int tx, int ty, boolean nearby) {
    try {
      int tar_x = tx - this.getTileX();
      int tar_y = ty - this.getTileY();
      // This box limits the offsets to the rows the view tables cover: index 20 plus or minus
      // tar_y stays within 0..40.
      if (tar_x < -12 || tar_x > 12 || tar_y < -20 || tar_y > 20) {
        return false;
      }
      if (tar_x == 0 && tar_y == 0) {
        return true;
      }
      /* adjacent cells are seen when requested */
      if (tar_x * tar_x + tar_y * tar_y <= 2 && nearby) {
        return true;
      }
      // Each table row, chosen by the vertical offset, gives the allowed [min,max] horizontal
      // offset. Example: facing north with a target 3 rows up uses row 20-(-3)=23. West-facing
      // cases reuse the east tables by negating and swapping the bounds.
      switch(this.facing) {
        case 0: // north
          if (tar_y <= 0) {
            if (tar_x >= World.viewStraight[20-tar_y][0] && (tar_x <= World.viewStraight[20-tar_y][1])) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
          }
          break;
        case 1: // north-east
          if (tar_x >= World.viewDiagonal[20-tar_y][0] && (tar_x <= World.viewDiagonal[20-tar_y][1])) {
            if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
              return true;
            }
          }
          break;
        case 2: // east
          // East and west sectors are symmetric top to bottom, so the vertical offset is folded to
          // its absolute value before the lookup.
          if (tar_x >= 0) {
            if (tar_y < 0) {
              tar_y = -tar_y;
            }
            if (tar_x >= World.viewSide[20+tar_y][0] && (tar_x <= World.viewSide[20+tar_y][1])) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
          }
          break;
        case 3: // south-east
          if (tar_x >= World.viewDiagonal[20+tar_y][0] && (tar_x <= World.viewDiagonal[20+tar_y][1])) {
            if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
              return true;
            }
          }
          break;
        case 4: // south
          if (tar_y >= 0) {
            if (tar_x >= World.viewStraight[20+tar_y][0] && (tar_x <= World.viewStraight[20+tar_y][1])) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
          }
          break;
        case 5: // south-west
          if (tar_x >= (-World.viewDiagonal[20+tar_y][1]) && (tar_x <= (-World.viewDiagonal[20+tar_y][0]))) {
            if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
              return true;
            }
          }
          break;
        case 6: // west
          if (tar_x <= 0) {
            if (tar_y < 0) {
              tar_y = -tar_y;
            }
            if (tar_x >= (-World.viewSide[20+tar_y][1]) && (tar_x <= (-World.viewSide[20+tar_y][0]))) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
          }
          break;
        case 7: // north-west
          if (tar_x >= (-World.viewDiagonal[20-tar_y][1]) && (tar_x <= (-World.viewDiagonal[20-tar_y][0]))) {
            if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
              return true;
            }
          }
          break;
        default:
          break;
      }
    } catch(Exception e) {
      System.out.println("observe_sector: " + e);
    }
    return false;
  }

  /**
   * Decodes a packed position as x + 1000*y, e.g. 37042 gives tile x 42, tile y 37.
   */
  public final void setPackedPosition(int pos) {
    this.setTilePosition(pos % 1000, pos / 1000);
  }

  public final void setTilePosition(int ux, int uy) {
    this.posX = ux*12*100;
    this.posY = uy*6*100;
  }

  /**
   * Steps facing one notch, wrapping 7 to 0 and 0 to 7.
   */
  public final void turnFacing(boolean ccw) {
    if(ccw) {
      this.facing--;
    } else {
      this.facing++;
    }
    if(this.facing < 0) {
      this.facing = 7;
    }
    if(this.facing > 7) {
      this.facing = 0;
    }
    this.redraw();
  }

  public abstract void redraw();

  /**
   * cw_diff lies in -7..7. Gaps under 5 turn directly; larger ones go the other way round.
   * Example: facing 1, target 6 gives a diff of 5, so turnStep is (8-5)*2 = 6, which is three
   * counter-clockwise notches: 1, 0, 7, 6.
   */
  public final void computeTurn(int target) {
    final int cw_diff;
    if ((cw_diff = target - this.facing) < 5 && (cw_diff > -5))  {
      this.turnStep = (-(cw_diff)) * 2;
    } else {
      if (cw_diff > 0) {
        this.turnStep = (8 - cw_diff) * 2;
      } else {
        this.turnStep = (-(cw_diff) - 8) * 2;
      }}
  }

  /**
   * Sets only turnStep; facing itself is left unchanged.
   */
  public final void aimAt(int tx, int ty) {
    /* reject if already turning */
    if((this.turnStep != 0)) {
      return;
    }
    final int target_x = tx - this.getTileX();
    final int target_y = ty - this.getTileY();
    // Adjacent targets are always reachable by one of the eight exact directions, so no sector
    // test is needed.
    if (Math.abs(target_x) <= 1 && Math.abs(target_y) <= 1) {
      /* adjacent target: turn straight toward it */
      this.computeTurn(People.directionOf(target_x,target_y));
    } else {
      /* find the first facing from which the target can be shot */
      final int org_d = this.facing;
      this.facing = 0;
      // facing is changed temporarily so that canShootAt tests each sector in turn, then restored.
      // The loop stops at the first facing that passes, or at 8 if none does.
      while((this.facing < 8) && (!this.canShootAt(tx, ty))) {
        this.facing++;
      }
      final int tarDir = this.facing;
      this.facing = org_d;
      this.computeTurn(tarDir);
    }
  }

  /**
   * Integer arithmetic: speed 7 gives 42/12 = 3.
   */
  public final void setSpeed(int travel) {
    this.speed    = travel;
    this.stepLimit = this.speed * 6 / 12;
  }

  /**
   * Like canSeeAt, but with a shorter box (plus or minus 8 across, 15 along) and the shot tables
   * indexed 15 plus or minus tar_y. The own tile is rejected, and the straight sectors need the
   * target at least one tile ahead.
   */
  public final boolean canShootAt(int tx, int ty) {
    try {
      int tar_x;
      int tar_y;
      /* offset from own tile */
      tar_x = tx - this.getTileX();
      tar_y = ty - this.getTileY();
      /* rectangle whether it will be worth to start the sector check */
      if ((!(tar_x >= -8 && tar_x <= 8) || !(tar_y >= -15 && tar_y <= 15))) {
        return false;
      } else if (tar_x == 0 && tar_y == 0) { // own skin ?
        return false;
      } else {
        switch(this.facing)    {
          case 0: // north
            if (tar_y <= -1) {
              if (tar_x >= World.shotStraight[15-tar_y][0] && (tar_x <= World.shotStraight[15-tar_y][1])) {
                if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                  return true;
                }
              }
            }
            break;
          case 4: // south
            if (tar_y >= 1) {
              if (tar_x >= World.shotStraight[15+tar_y][0] && (tar_x <= World.shotStraight[15+tar_y][1])) {
                if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                  return true;
                }
              }
            }
            break;
          case 6: // west
            if (tar_x <= -1) {
              if (tar_y < 0) {
                tar_y = -tar_y;
              }
              if (tar_x >= (-World.shotSide[15+tar_y][1]) && (tar_x <= (-World.shotSide[15+tar_y][0]))) {
                if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                  return true;
                }
              }
            }
            break;
          case 2: // east
            if (tar_x >= 1) {
              if (tar_y < 0) {
                tar_y = -tar_y;
              }
              if (tar_x >= World.shotSide[15+tar_y][0] && (tar_x <= World.shotSide[15+tar_y][1])) {
                if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                  return true;
                }
              }
            }
            break;
          case 7: // north-west
            if (tar_x >= (-World.shotDiagonal[15-tar_y][1]) && (tar_x <= (-World.shotDiagonal[15-tar_y][0]))) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
            break;
          case 1: // north-east
            if (tar_x >= World.shotDiagonal[15-tar_y][0] && (tar_x <= World.shotDiagonal[15-tar_y][1])) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
            break;
          case 3: // south-east
            if (tar_x >= World.shotDiagonal[15+tar_y][0] && (tar_x <= World.shotDiagonal[15+tar_y][1])) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
            break;
          case 5: // south-west
            if (tar_x >= (-World.shotDiagonal[15+tar_y][1]) && (tar_x <= (-World.shotDiagonal[15+tar_y][0]))) {
              if(0 == this.world.obstructionAt(tx, ty, this.getTileX(), this.getTileY())) {
                return true;
              }
            }
            break;
          default:
            break;
        } /* dir */
      } /* possible sector */
    } catch(Exception e) {
      System.out.println("shoot_sector: " + e);
    }
    return false;
  }

  public final void updateVisibility() {
    try {
      // Offsets in display units (12 per tile across, 6 down), compared with the world's view
      // origin.
      final int apos_x = this.posX / 100;
      final int apos_y = this.posY / 100;
      final int vis_width = 12;
      final int vis_height = 6;
      this.visible = false;

      // visible has already been cleared, so when hasMoved is true, or on any exception, the actor
      // stays hidden.
      if(!this.hasMoved()) {
        /* +-12 tracking range on X axis */
        if((apos_x + vis_width < this.world.viewX) || (apos_x - vis_width > this.world.viewX + (176)) ) {
          return;
        }
        if ( apos_y + vis_height < this.world.viewY || (apos_y - 50 - vis_height > this.world.viewY + (220)) ) {
          return;
        }
        // A negative cell index skips the lookup and leaves the actor visible; otherwise the
        // world's per-cell visibility decides.
        final int cell_idx;
        /* cell is not visible */
        if ((cell_idx = this.getCellIndex()) >= 0 && (!this.world.visible[cell_idx])) {
          return;
        }
        else {
          this.visible = true;
        }
      }
    } catch(Exception e)  {
      System.out.println("People.visibilityCheck: " + e);
    }
  }
}
