/*
 * Holds path cost settings and the grid width as public fields, filled once by the constructor.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

final class GameScene 

{

  public int straightCost;

  public int diagonalCost;

  public int turnPenalty;

  public int directionCount;



  public int gridWidth;



  /**
   * The arguments arrive as directionCount then turnPenalty, which is not the field order.
   */
  GameScene(int straightCost, int diagonalCost, int directionCount, int turnPenalty, int gridWidth)

  {

    this.straightCost = straightCost;

    this.diagonalCost = diagonalCost;

    this.turnPenalty = turnPenalty;

    this.directionCount = directionCount;

    this.gridWidth = gridWidth;

  }

}
