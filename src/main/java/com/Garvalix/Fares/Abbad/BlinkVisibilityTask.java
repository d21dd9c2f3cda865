package com.Garvalix.Fares.Abbad;

final class BlinkVisibilityTask implements Runnable {
    final Audio86976 player;
    BlinkVisibilityTask(Audio86976 p) { this.player = p; }

    @Override
    public void run() {
        if (this.player.currentTimeView == null) return;
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space; each run
        // alternates between them.
        if (this.player.blinkVisible) {
            this.player.currentTimeView.setVisibility(0);
        } else {
            this.player.currentTimeView.setVisibility(4);
        }
        this.player.blinkVisible = !this.player.blinkVisible;
    }
}
