package com.talneno.dao;

import java.io.Serializable;

/**
 * A print spec of a model; its id is sent back as spec_id when a work is uploaded.
 */
public class Spec implements Serializable {
    private int id;

    public int getId() {
        return id;
    }
}
