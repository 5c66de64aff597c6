import javax.microedition.lcdui.Graphics;

/**
 * Up to five timed text messages. A slot is free while its delay is -1.
 */
class MessageQueue {

    int slot;
    int[] elapsed = new int[5];
    int[] delay = new int[5];
    int[] lifetime = new int[5];
    int[] rowY = new int[5];
    int[] textColor = new int[5];
    int[] backgroundColor = new int[5];
    int[] styleKind = new int[5];
    StringBuffer[] lines = new StringBuffer[5];
    int blinkPhase = 0;
    int drawX = 0;
    int scrollStep;

    public MessageQueue() {
        Game.messages = this;
        // A sliding message moves width/10 per frame. With width 240 it starts at -120, steps 24
        // and stops at centre 120 after 10 frames.
        scrollStep = Game.screenWidth / 10;
        for (slot = 0; slot < 5; slot++) {
            elapsed[slot] = 0;
            delay[slot] = -1;
            lines[slot] = new StringBuffer(0);
            textColor[slot] = 1069547520;
            backgroundColor[slot] = -1;
        }
    }

    /**
     * delayTicks is kept as a start delay and lifetimeTicks as frames shown. When all five slots
     * are busy, the message is dropped.
     */
    public void addMessage(int delayTicks, int lifetimeTicks, String text, int y, int color, int bgColor, int style) {
        slot = 0;
        while (slot < 5) {
            if (delay[slot] == -1) {
                styleKind[slot] = style;
                rowY[slot] = y;
                textColor[slot] = color;
                backgroundColor[slot] = bgColor;
                // The buffer was emptied when the slot was freed, so after the append it holds
                // only this text.
                lines[slot].append(text);
                lifetime[slot] = lifetimeTicks;
                delay[slot] = delayTicks;
                elapsed[slot] = 0;
                return;
            }
            slot++;
        }
    }

    public void render(Graphics g) {
        // Toggles 0 and 1 each frame; styles 1 and 2 use their flash colour on every other frame.
        blinkPhase = blinkPhase + 1;
        if (blinkPhase == 2) blinkPhase = 0;

        slot = 0;
        while (slot < 5) {
            if (delay[slot] != -1) {
                // Timing counts render calls, not real time.
                elapsed[slot] = elapsed[slot] + 1;
                // shown once the start delay has passed, freed when its lifetime runs out
                if (elapsed[slot] >= delay[slot]) {
                    if (elapsed[slot] - delay[slot] >= lifetime[slot]) {
                        // Resetting delay and clearing the text lets addMessage reuse the slot.
                        delay[slot] = -1;
                        lines[slot].delete(0, lines[slot].length());
                    } else {
                        drawX = Game.screenWidth / 2;
                        if (styleKind[slot] == 3) {
                            drawX = -Game.screenWidth / 2 + (elapsed[slot] - delay[slot]) * scrollStep;
                            if (drawX > Game.screenWidth / 2) {
                                drawX = Game.screenWidth / 2;
                            }
                        }

                        if (backgroundColor[slot] != -1) {
                            g.setColor(backgroundColor[slot]);
                            // The band moves with the text: its left edge is drawX minus width/2,
                            // which is 0 once the text is centred.
                            g.fillRect(drawX - Game.screenWidth / 2, rowY[slot], Game.screenWidth, 16);
                        }

                        if (styleKind[slot] == 1 && blinkPhase == 0) {
                            g.setColor(Game.colorFlash);
                        } else if (styleKind[slot] == 2 && blinkPhase == 0) {
                            g.setColor(Game.colorWhite);
                        } else {
                            g.setColor(textColor[slot]);
                        }
                        g.drawString(lines[slot].toString(), drawX, rowY[slot],
                                     Graphics.HCENTER | Graphics.TOP);
                    }
                }
            }
            slot++;
        }
    }
}
