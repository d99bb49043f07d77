/*
 * Drives the test note on each timer tick, alternately stopping it and starting it again. Each
 * start resets noteOnTime and settles any press deferred from the last cycle, recording it as a
 * negative offset and marking the new note answered.
 */
package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoteTimerListener implements ActionListener {
    private KeyHandler dialog;

    NoteTimerListener(KeyHandler dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent evt) {           
        if (dialog.noteOn) {
            dialog.receiver.send(dialog.noteOnMessage, -1);
            dialog.noteOnTime = System.currentTimeMillis();
            if (dialog.pendingResponse) {
                dialog.recordTime(dialog.responseTime - dialog.noteOnTime);
                dialog.answered = true;
                dialog.pendingResponse = false;
            } else {
                dialog.answered = false;
            }
            dialog.noteOn = false;
        } else {
            dialog.receiver.send(dialog.noteOffMessage, -1);
            dialog.noteOn = true;
        }            
    }
}
