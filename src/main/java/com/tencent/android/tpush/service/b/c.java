/*
 * Runs a.access$2500 with its owner's d, b and c fields at run time.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
    final b owner;

    c(b owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        a.access$2500(this.owner.d, this.owner.b, this.owner.c);
    }
}
