package unnamed;

import javax.microedition.midlet.MIDlet;

public final class UrlLaunchAction implements KeyHandler {
    public MenuPanel owner;

    public final int launchUrl(int key) {
        TextLabel label = (TextLabel) this.owner.items[this.owner.selected];
        String url;
        if((url = label.content.toString()).toUpperCase().startsWith("HTTP://")) {
            if(Game.confirmMessage(379) == 1) {
                try {
                    // platformRequest returning true means the MIDlet must exit before the request
                    // is served, so a second prompt offers to exit.
                    if(((MIDlet) Game.midlet).platformRequest(url)) {
                        if(Game.confirmMessage(673) == 1) {
                            Game.midlet.Exit();
                        } else if(Game.confirmMessage(674) == 0) {
                            ((MIDlet) Game.midlet).platformRequest("");
                        }
                    }
                } catch(Exception e) {
                }
            }
        }
        return 0;
    }
}
