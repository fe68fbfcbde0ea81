package com.valberia.b.a.d;

public class DataInfo {
    /** What a stored-data count counts. */
    public enum Type {
        POINTDATAINFO, PIECESPO2DATAINFO
    }
}
