/*
 * Reuses the scoreboard activity unchanged; the subclass adds no fields or overrides.
 */
package com.zenvevex.espnfantasylm.activity;

public class ScoreBoardActivityExtended extends ScoreBoardActivity
{
}
