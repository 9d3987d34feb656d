package com.galvafen.gamedata.model;

/**
 * What happened to an advertisement (see GalvaFenGameData.addPoster for the codes sent).
 */
public enum ADStatus {
    SHOW,
    CLICK,
    CLOSE,
    Expose
}
