package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.RequestTask.PlayerRecord;

public final class GameMenu
{
    private String gameName;
    private String password;


    public GameMenu()
    {
    }

    public final void enterMenu(int option)
    {
        Game.midlet.state = 0;
        switch (option)
        {
        case 1:
            runMainLoop();
            break;
        
        case 2:
            showMapMenu();
            break;
        
        default:
            break;
        }
        Game.slots = null;
    }

    private void runMainLoop()
    {
        int selectedItem = 2;
        if (Game.hasOptions)
        {
            Game.showMessage(433);
            Game.hasOptions = false;
        }
        
        do
        {
            if (selectedItem == 999)
                selectedItem = 2;
            String menuItems[] = {
                Game.strings[450], Game.strings[268], Game.strings[643] + '\005', Game.strings[644], Game.strings[715], Game.strings[716], Game.strings[421], Game.strings[422],
                Game.strings[451], Game.strings[452], Game.strings[453], Game.strings[454], Game.strings[455], Game.strings[456], Game.strings[457], Game.strings[458],
                Game.strings[288], Game.strings[289], Game.strings[459], Game.strings[460], Game.strings[461], Game.strings[462]
            };
            selectedItem = Game.choose(true, menuItems, selectedItem);
            
            switch (selectedItem)
            {
            case 1:
                openWebPage();
                break;

            case 2:
                Game.showTextMenu(Game.altStrings[0], null, new LinkAction());
                break;

            case 3:
                if (!Game.hasSession || Game.confirm(423) == 1) {
                    Game.hasSession = false;
                    ensureLoggedIn();
                }
                break;

            case 4:
                runGameMenu();
                break;

            case 5:
                resumeGame();
                break;

            case 6:
                sendTurns();
                Game.midlet.state = 0;
                break;
                
            case 7:
                showLocalGamesMenu();
                break;

            case 8:
                String menuItems2[] = {
                    Game.strings[318], null, Game.strings[319], Game.strings[320], Game.strings[321], Game.strings[322],
                    Game.strings[540], Game.strings[541], Game.strings[323], Game.strings[324]
                };
                int option = Game.choose(true, menuItems2);
                switch (option)
                {
                case 1:
                    readMessages();
                    continue;

                case 2:
                    writeMessage("", null);
                    continue;

                case 3:
                    if (Game.pollOptions != null)
                    {
                        option = Game.choose(true, Game.pollOptions, Game.pollAnswer + 1);
                        if (option != 999)
                            Game.pollAnswer = option - 1;
                        continue;
                    }
                    Game.showMessage(539);
                    continue;

                default:
                    continue;
                }
                
            case 9:
                showSettingsMenu();
                break;

            default:
                if (Game.confirm(463) == 0)
                    break;
                Game.showMessage(Game.strings[464] + "\n\"}http://" + Game.serverHost + "~\"\n\"}http://wap." + Game.serverHost + "~\"");
                Game.midlet.exitApp();
                return;
            }
        } while (Game.midlet.state == 0);
    }

    private void openWebPage()
    {
        int selectedItem = 1;
        do
        {
            String menuItems[] = {
                Game.strings[267], Game.strings[268], Game.strings[632] + '\005', Game.strings[633], Game.strings[634],
                Game.strings[635], Game.strings[636], Game.strings[635], Game.strings[637], Game.strings[635], Game.strings[638], Game.strings[639],
                Game.strings[353], Game.strings[354], Game.strings[640], Game.strings[641], Game.strings[653], Game.strings[654], Game.strings[300],
                Game.strings[301]
            };
            selectedItem = Game.choose(true, menuItems, selectedItem);

            switch (selectedItem)
            {
            case 1:
                DialogStore info = new DialogStore(0);
                info.show(1, "1@" + Game.userName + "@" + Game.password, 0);
                break;

            case 5:
                showNews(Game.strings[642], false);
                break;

            case 9:
                return;

            default:
                StringBuffer url = new StringBuffer();
                switch (selectedItem)
                {
                case 2:
                case 3:
                case 4:
                    url.append("http://");
                    String page;
                    if (selectedItem == 2)
                    {
                        url.append("wap.");
                        page = "/w_profile.php?usr=";
                    }
                    else if (selectedItem == 3)
                    {
                        url.append("wap.");
                        page = "/w_profile_x.php?usr=";
                    }
                    else
                    {
                        page = "/_profile.php?usr=";
                    }
                    url.append(Game.serverHost).append(page).append(Game.escapeForUrl(Game.userName)).append("&pas=")
                            .append(Game.escapeForUrl(Game.password)).append("&lng=").append("ru");
                    break;

                case 6:
                    url.append("http://").append(Game.serverHost).append("/phpBB/login.php?login=1&zlang=")
                            .append("ru".compareTo("ru") == 0 ? "russian" : "english")
                            .append("&username=").append(Game.escapeForUrl(Game.userName)).append("&password=")
                            .append(Game.escapeForUrl(Game.password));
                    break;

                case 7:
                    url.append("http://wap.").append(Game.serverHost);
                    break;

                case 8:
                    url.append("http://").append(Game.serverHost).append("/_index.php?lang=").append("ru");
                    break;

                default:
                    return;
                }
                Game.openUrl(url.toString());
                break;
            }
        } while (Game.midlet.state == 0);
    }

    private void reloadGame()
    {
        int numSlots;
        if ((numSlots = Game.recordCount) == 0)
        {
            Game.showMessage(261);
            return;
        }
        
        String slotLabels[] = new String[numSlots];
        Widget items[] = new Widget[numSlots + 2];

        items[0] = new TextItem(5, 2, -1, 17, 418);
        items[numSlots + 1] = new IconText(5, 25, -1, 7, true,
            new StringBuffer(Game.strings[5]),
            new StringBuffer(" "));

        for (int i = 0; i < numSlots; i++)
        {
            boolean slotActive;
            if ((Game.recordFlags[i] & 0x40000) != 0)
            {
                slotLabels[i] = Game.recordNames[i];
                slotActive = true;
            }
            else
            {
                slotLabels[i] = new StringBuffer().append(Game.strings[419]).append(Game.recordNames[i]).toString();
                slotActive = false;
            }
            items[i + 1] = new IconText(5, 35 + i * 10, -1, 7, slotActive,
                new StringBuffer(slotLabels[i]),
                new StringBuffer(" "));
        }

        ListPanel menu = (new ListPanel()).layout(-1, -1, -2, -2, items);
        menu.returnIndex = numSlots + 1;
        menu.text = Game.strings[420];

        int result;
        if ((result = menu.run()) == numSlots + 1)
            return;

        int slot;
        Game.lastRecordIndex = slot = result - 1;
        int slotId = Game.recordIds[slot];

        if (!ensureLoggedIn())
            return;

        while (true)
        {
            if (Game.confirm(247) == 0)
                return;

            Game.runScreen(251, 28, true);
            if (Game.request.resultCode / 1000 == -312)
                return;

            if (Game.request.resultCode == -98)
                break;

            if (Game.request.resultCode == 1)
            {
                if (restoreSlot(slotId))
                    return;
                break;
            }

            int retry;
            if ((retry = Game.showThreeWayChoice(713)) == 1)
                continue;

            if (retry == 0)
                return;

            break;
        }

        if (Game.confirm(248) == 0)
            return;

        Game.runScreen(252, 29, true);
        if (Game.request.resultCode != 1)
            return;

        restoreSlot(slotId);
    }

    private void showSettingsMenu()
    {
        int selectedItem = 1; // for menu selection
        int option;
        do
        {
            // create and show the main menu
            String mainMenuItems[] = {
                Game.strings[267], Game.strings[268],
                Game.strings[286], Game.strings[287], Game.strings[290], Game.strings[291], Game.strings[292], Game.strings[293],
                Game.strings[361], Game.strings[362], Game.strings[294], Game.strings[295], Game.strings[296], Game.strings[297],
                Game.strings[676], Game.strings[677], Game.strings[298], Game.strings[299], Game.strings[300], Game.strings[301]
            };

            selectedItem = Game.choose(true, mainMenuItems, selectedItem);

            switch (selectedItem)
            {
                case 1:
                    String accountMenuItems[] = {
                        Game.strings[302], null, Game.strings[303], Game.strings[304], Game.strings[305], Game.strings[306], Game.strings[307], Game.strings[308]
                    };

                    option = Game.choose(true, accountMenuItems);
                    switch (option)
                    {
                    case 1:
                        if (Game.hasSession && Game.confirm(309) == 1)
                        {
                            if (Game.confirm(360) == 0)
                                continue;
                            
                            Game.hasSession = false;
                            Game.password = "";
                            if (Game.confirm(310) == 0)
                                continue;
                                
                            ListPanel splash = Game.createEmptyForm();
                            
                            Game.resetOptions();
                            
                            // Delete every record store whose name does not start with "sdlg"
                            String[] stores = RecordStore.listRecordStores();
                            if (stores != null)
                            {
                                for (int i = stores.length - 1; i >= 0; i--)
                                {
                                    String name = stores[i];
                                    if (!name.startsWith("sdlg"))
                                    {
                                        try
                                        {
                                            RecordStore.deleteRecordStore(stores[i]);
                                        }
                                        catch (RecordStoreException e1) {}
                                    }
                                }
                                
                                Game.saveOptions();
                            }
                            
                            splash.close();
                        }
                        
                        promptLogin();
                        continue;

                    case 2:
                        Toggle optionBox = new Toggle(2, 12, (Game.options & 1) != 0, true, new StringBuffer(Game.strings[180]));
                        Widget items[] = {
                            new TextItem(5, 2, -1, -1, 312),
                            optionBox,
                            new TextItem(17, 14, -1, -1, 313),
                            new IconText(2, 30, -1, 7, true, new StringBuffer(Game.strings[314]), new StringBuffer(Game.strings[315])),
                            new IconText(45, 30, -1, 7, true, new StringBuffer(Game.strings[5]), new StringBuffer(Game.strings[317]))
                        };

                        ListPanel menu = (new ListPanel()).layout(-1, -1, -2, -2, items);
                        if (menu.run() == 3)
                        {
                            if (optionBox.toggled)
                            {
                                Game.options |= 1;
                                continue;
                            }
                            Game.options &= ~1;
                        }
                        continue;
                        
                    default:
                        continue;
                    }

                case 2:
                    String subMenuItems1[] = {
                        Game.strings[325], null, Game.strings[326], Game.strings[327], Game.strings[328], Game.strings[329],
                        Game.strings[330], Game.strings[331]
                    };
                    option = Game.choose(true, subMenuItems1, Game.graphicsLevel + 1);
                    if (option != 999) // if the menu was not escaped
                        Game.graphicsLevel = option - 1;
                    break;

                case 3:
                    int doubleTouchIndex = (Game.options & 8) >> 3;
                    String subMenuItems2[] = {
                        Game.strings[332], null, Game.strings[333], Game.strings[334], Game.strings[335], Game.strings[336]
                    };
                    option = Game.choose(true, subMenuItems2, doubleTouchIndex + 1);
                    if (option == 2)
                    {
                        Game.options |= 8;
                    }
                    else if (option != 999)
                    {
                        Game.options &= ~8;
                    }
                    break;
                    
                case 4:
                    int mouseClicksIndex = (Game.options & 0x10) >> 4;
                    String subMenuItems6[] = {
                        Game.strings[361], null, Game.strings[363], Game.strings[364], Game.strings[365], Game.strings[366]
                    };
                    option = Game.choose(true, subMenuItems6, mouseClicksIndex + 1);
                    if (option == 2)
                    {
                        Game.options |= 0x10;
                    }
                    else if (option != 999)
                    {
                        Game.options &= ~0x10;
                    }
                    break;

                case 5:
                    int reverseRockerIndex;
                    reverseRockerIndex = (Game.options & 0x20) >> 5;
                    String subMenuItems3[] = {
                        Game.strings[337], null, Game.strings[338], Game.strings[339], Game.strings[340], Game.strings[341]
                    };
                    option = Game.choose(true, subMenuItems3, reverseRockerIndex + 1);
                    if (option == 2)
                    {
                        Game.options |= 0x20;
                    }
                    else if (option != 999)
                    {
                        Game.options &= ~0x20;
                    }
                    break;

                case 6: // Full screen
                    int fullScreenIndex = (Game.options & 2) >> 1;
                    String subMenuItems4[] = {
                        Game.strings[436], null, Game.strings[437], Game.strings[438], Game.strings[439], Game.strings[440]
                    };
                    option = Game.choose(true, subMenuItems4, fullScreenIndex + 1);
                    if (option == 2)
                    {
                        Game.options |= 2;
                    }
                    else if (option != 999)
                    {
                        Game.options &= ~2;
                    }
                    Game.canvas.setFullScreenMode((Game.options & 2) != 0);
                    if (option == 2)
                    {
                        Game.showMessage(622);
                    }
                    break;

                case 7:
                    int showTimerIndex = (Game.options & 4) >> 2;
                    String subMenuItems5[] = {
                        Game.strings[678], null, Game.strings[679], Game.strings[680], Game.strings[681], Game.strings[682]
                    };
                    option = Game.choose(true, subMenuItems5, showTimerIndex + 1);
                    if (option == 2)
                    {
                        Game.options |= 4;
                    }
                    else if (option != 999)
                    {
                        Game.options &= ~4;
                    }
                    break;

                case 8: // Server
                    while (true)
                    {
                        StringBuffer serverBuffer = new StringBuffer(Game.serverHost);
                        Widget sitems[] = {
                            new TextItem(2, 2, -1, -1, 442),
                            new TextField(2, 22, -1, -1, 50, true, 0, serverBuffer, new StringBuffer(Game.strings[180])),
                            new IconText(2, 40, -1, 7, true, new StringBuffer(Game.strings[443]), new StringBuffer(Game.strings[444])),
                            new IconText(45, 40, -1, 7, true, new StringBuffer(Game.strings[445]), new StringBuffer(Game.strings[446])),
                        };
                        int choice = (new ListPanel()).layout(-1, -1, -2, -2, sitems).run();

                        String newServer = serverBuffer.toString().trim();
                        if (!Game.isSafeText(newServer))
                        {
                            Game.showMessage(447);
                            continue;
                        }
                        Game.serverHost = newServer;
                        if (choice == 3)
                            break;

                        if (choice == 2 && Game.runScreen(448, 1, true) != 0 && Game.request.resultCode < 0)
                        {
                            Game.showMessage(449);
                        }
                    }
                    break;

                default:
                    return;
            }
        } while (Game.midlet.state == 0);
    }

    private void showLocalGamesMenu()
    {
        int selectedItem = 1;
        do 
        {
            String mainMenuItems[] = {
                Game.strings[267], Game.strings[268],
                Game.strings[269], Game.strings[270], Game.strings[271], Game.strings[272],
                Game.strings[273], Game.strings[274],
                Game.strings[275], Game.strings[276], Game.strings[30], Game.strings[31],
                Game.strings[277], Game.strings[278]
            };
            
            selectedItem = Game.choose(false, mainMenuItems, selectedItem);
            
            switch (selectedItem)
            {
                case 1: 
                    loadGame(false);
                    break;
                
                case 2: 
                    saveGame();
                    break;

                case 3: 
                    Game.board.endGame(0);
                    break;

                case 4:
                    loadGame(true);
                    break;
                
                case 5:
                    reloadGame();
                    break;
                
                default:
                    return;
            }
        } while (Game.midlet.state == 0);
    }

    private void showMapMenu()
    {
        int selectedItem = 1;
        
        do
        {
            String menuItems[] = {
                Game.strings[267],
                Game.strings[268],
                Game.strings[269],
                Game.strings[270],
                Game.strings[271],
                Game.strings[272],
                Game.strings[273],
                Game.strings[274],
                Game.strings[275],
                Game.strings[276],
                Game.strings[715],
                Game.strings[716],
                Game.strings[279],
                Game.strings[280],
                Game.strings[281],
                Game.strings[282]
            };
            
            selectedItem = Game.choose(false, menuItems, selectedItem);
            
            switch (selectedItem)
            {
                case 1:
                case 4:
                case 6:
                    if (Game.confirm(283) == 0)
                        continue;
                    break;
                    
                case 3:
                    if (Game.confirm(284) == 0)
                        continue;
                    break;

                default:
                    break;
            }
            
            switch (selectedItem)
            {
                case 1:
                    loadGame(false);
                    break;

                case 2:
                    saveGame();
                    break;

                case 3:
                    if (Game.board.endGame(0))
                        Game.showMessage(285);
                    Game.midlet.state = 1;
                    break;

                case 4:
                    loadGame(true);
                    break;

                case 5:
                    Game.showTextMenu(Game.altStrings[0], null, new LinkAction());
                    Game.midlet.state = 3;
                    break;

                case 6:
                    Game.midlet.state = 1;
                    return;

                default:
                    Game.midlet.state = 3;
                    return;
            }
        } while (Game.midlet.state == 0);
    }
    
    private boolean ensureLoggedIn()
    {
        if (!Game.hasSession)
        {
            if (!promptLogin())
            {
                resetRequest();
                return false;
            }
        }
        
        return true;
    }

    private boolean promptLogin()
    {
        int result;
        while (true)
        {
            if (!Game.serverChecked)
            {
                if ((Game.options & 8) == 0)
                {
                    if (Game.runScreen(184, 1, true) != 1 || Game.request.resultCode < 0)
                        return false;
                }
                Game.serverChecked = true;
            }
            
            if (Game.password.compareTo("") == 0)
            {
                Game.showMessage(28);
            }
            else
            {
                resetRequest();
                result = Game.runScreen(185, 2, false);
                // A positive result code means the login succeeded
                if (Game.request.resultCode > 0)
                {
                    Game.hasSession = true;
                    
                    // Copy the ten values returned by the server
                    for (int i = 0; i < 10; i++)
                        Game.scores[i] = Game.request.values[i];
                    
                    int pendingCount = Game.scores[9];
                    int newNotices = Game.request.newsCount;
                    
                    resetRequest();
                    
                    if (pendingCount >= 1 && Game.confirm(186) == 1)
                        readMessages();
                    
                    if (newNotices > 1)
                        showNews(Game.strings[631], true);
                    
                    return true;
                }
                
                // Error handling
                if (result == 0)
                {
                    int retry = Game.showThreeWayChoice(187);
                    if (retry == 1)
                        continue;
                    
                    if (retry == 0)
                        return false;
                }
                
                if (Game.request.resultCode < 0)
                {
                    int retry = Game.showThreeWayChoice(188);
                    if (retry == 1)
                        continue;
                    
                    if (retry == 0)
                        return false;
                }
                
                if (Game.confirm(360) == 0)
                    return false;
            }
            
            while (true)
            {
                Random random = new Random();
                StringBuffer login, password;
                
                if (Game.password == "")
                {
                    int guestId = random.nextInt() >>> 17 | 0x8000;
                    login = new StringBuffer("USER-" + guestId);
                }
                else
                {
                    login = new StringBuffer(Game.userName);
                }
                password = new StringBuffer("");
                
                int cellPadding = 2;
                Widget formItems[] = {
                    new TextItem(cellPadding, 2, -1, -1, 189),
                    new TextField(cellPadding, 22, -1, -1, 30, true, 0, 
                            login, new StringBuffer(Game.strings[190])),
                    
                    new TextItem(cellPadding, 34, -1, -1, 191),
                    new TextField(cellPadding, 43, -1, -1, 30, true, 1,
                            password, new StringBuffer(Game.strings[190])),
                    
                    new IconText(cellPadding, 60, -1, 7, true, 
                            new StringBuffer(Game.strings[192]), new StringBuffer(Game.strings[193])),
                    
                    new IconText(45, 60, -1, 7, true, 
                            new StringBuffer(Game.strings[194]), new StringBuffer(Game.strings[195])),
                    
                    new IconWidget(5, 70, -1, -1, -41, 3, new StringBuffer(Game.strings[5]))
                };
                
                ListPanel menu = (new ListPanel()).layout(-1, -1, -2, -2, formItems);
                menu.returnIndex = 6;
                menu.text = Game.strings[386];
                
                if ((result = menu.run()) == 6)
                    return false;
                
                String username = login.toString();
                String pwd = password.toString();
                
                if (username.compareTo("") == 0 || pwd.compareTo("") == 0)
                {
                    Game.showMessage(424);
                    continue;
                }
                
                if (!Game.isSafeText(username) || !Game.isSafeText(pwd))
                {
                    Game.showMessage(196);
                    continue;
                }
                
                Game.userName = username;
                Game.password = pwd;
                
                clearStores(1);
                clearStores(6);
                clearStores(7);
                
                for (int j = 50; j < 80; j++)
                    clearStores(j);
                    
                if (result == 5)
                {
                    resetRequest();
                    Game.userName = Game.toUpperCyrillic(Game.userName);
                    int registerResult = Game.runScreen(197, 3, false);
                    if (Game.request.resultCode > 0) {
                        Game.hasSession = true;
                        resetRequest();
                        return true;
                    }
                    
                    if (registerResult == 0)
                    {
                        Game.showMessage(198);
                        return false;
                    }
                    
                    if (Game.request.resultCode < 0 && Game.confirm(199) == 0)
                        return false;
                    
                    continue;
                }
                Game.saveOptions();
                break;
            }
        }
    }

    private int selectGameSlot(int startIdx)
    {
        int slotCount;
        String slotText[] = new String[slotCount = Game.slots.count];
        StringBuffer slotDetails[] = new StringBuffer[slotCount];
        int slotIcons[] = new int[slotCount];
        
        // get text for each slot
        for (int i = 0; i < slotCount; i++)
        {
            StringBuffer slotInfoText;
            slotIcons[i] = 0x15e;
            slotInfoText = new StringBuffer();
            
            switch (Game.slots.sizeCodes[i])
            {
            case 0:
                slotInfoText.append("  S");
                break;

            case 1:
                slotInfoText.append("  M");
                break;

            case 2:
                slotInfoText.append("  L");
                break;

            case 3:
                slotInfoText.append(" XL");
                break;

            case 4:
                slotInfoText.append("XXL");
                break;

            default:
                break;
            }
            
            switch (Game.slots.playerCounts[i])
            {
            case 2:
                slotInfoText.append(" 2/");
                break;

            case 3:
                slotInfoText.append(" 3/");
                break;

            case 4:
                slotInfoText.append(" 4/");
                break;

            default:
                break;
            }
            
            byte playerMask = Game.slots.bitsA[i];
            byte readyMask = Game.slots.bitsB[i];
            if (Game.slots.mode == 1)
            {
                slotInfoText.append("0 (");
                
                if ((playerMask & 1) != 0)
                    slotInfoText.append('*');
                else
                    slotInfoText.append('.');

                if ((playerMask & 2) != 0)
                    slotInfoText.append('*');
                else
                    slotInfoText.append('.');

                if ((playerMask & 4) != 0)
                    slotInfoText.append('*');
                else
                    slotInfoText.append('.');

                if ((playerMask & 8) != 0)
                    slotInfoText.append('*');
                else
                    slotInfoText.append('.');

                slotInfoText.append(") ");
            }
            else
            {
                int playerCount = 0;

                if ((readyMask & 1) != 0)
                    playerCount++;
                
                if ((readyMask & 2) != 0)
                    playerCount++;
                
                if ((readyMask & 4) != 0)
                    playerCount++;
                
                if ((readyMask & 8) != 0)
                    playerCount++;

                slotInfoText.append(playerCount).append(' ');
            }

            slotDetails[i] = new StringBuffer();
            if (Game.slots.mode >= 2)
            {
                int playerIndex = Game.slots.sideToMove[i];
                slotDetails[i].append("[");
                
                if (playerIndex != -1)
                {
                    slotDetails[i].append(playerIndex + 1);
                    if (Game.userName.compareTo(Game.slots.names[i][playerIndex]) == 0) // if it's the logged in player's slot
                    {
                        int rankCode = Game.checkRecordType(Game.slots.ids[i], Game.slots.turns[i]);
                        if (rankCode == 2)
                        {
                            slotDetails[i].append("}#~");
                            slotIcons[i] = 0x160;
                        }
                        else if (rankCode == 1)
                        {
                            slotDetails[i].append("}=~");
                            slotIcons[i] = 0x15f;
                        }
                        else
                        {
                            slotDetails[i].append("}*~");
                            slotIcons[i] = 0x15f;
                        }
                    }
                    else if (Game.slots.timeLeft[i] < 1)
                    {
                        slotDetails[i].append("}!~");
                        slotIcons[i] = 0xe;
                    }
                    else
                    {
                        slotDetails[i].append(" ");
                    }
                } else {
                    slotDetails[i].append("- ");
                }
                slotDetails[i].append("] ");
            }
            else if (Game.slots.mode == 0)
            {
                if (Game.slots.hasPassword[i] != 0)
                {
                    slotDetails[i].append("[}?~] ");
                    slotIcons[i] = 0x1b2;
                }
                else
                {
                    slotDetails[i].append("[ ] ");
                    slotIcons[i] = 0x1b3;
                }
            }
            
            if (Game.slots.mode == 1)
            {
                slotInfoText.append(Game.slots.mapNames[i]);
            }
            else
            {
                slotInfoText.append(Game.slots.labels[i]);
                slotInfoText.append(" (").append(Game.slots.mapNames[i]).append(")");
            }
            slotText[i] = slotInfoText.toString();
            slotDetails[i].append(slotInfoText);
        }

        String menuCaption;
        if (Game.slots.mode >= 2)
            menuCaption = Game.strings[200];
        else if (Game.slots.mode == 1)
            menuCaption = Game.strings[201];
        else
            menuCaption = Game.strings[202];
        
        Widget menuItems[] = new Widget[slotCount + 2];

        menuItems[0] = new TextItem(5, 2, -1, 17, menuCaption);
        menuItems[1] = new IconText(5, 15, -1, 7, true, new StringBuffer(Game.strings[5]), null);

        for (int i = 0; i < slotCount; i++) {
            menuItems[i + 2] = new IconText(5, 25 + i * 10, -1, 7, true,
                slotDetails[i],
                Game.slots.mode != 1 ? new StringBuffer(Game.strings[slotIcons[i]]) : null);
        }

        ListPanel menu = (new ListPanel()).layout(-1, -1, -2, -2, menuItems);
        menu.returnIndex = 1;
        menu.selected = startIdx;
        menu.text = Game.strings[387];
        
        int menuResult = menu.run(); // index of the chosen menu
        this.gameName = null;
        if (menuResult > 1)
            this.gameName = slotText[menuResult - 2];
        
        return menuResult - 1;
    }

    private int editGameSettings()
    {
        TextField gameNameField = null, passwordField = null;
        Widget menuItems[] = new Widget[33];
        
        // slot chosen
        int currentSlot = Game.slots.current;
        byte layoutA = Game.slots.bitsA[currentSlot];
        byte layoutB = Game.slots.bitsB[currentSlot];
        byte teams[] = Game.slots.settings[currentSlot];
        
        int indent = 0;
        if (teams[0] != 0)
            indent = 10;

        String playerText[] = new String[4];
        int playerIcons[] = new int[4];
        boolean localPlayerFlags[] = new boolean[4];
        boolean readyFlags[] = new boolean[4];

        StringBuffer saveNameBuffer = new StringBuffer("My New Game ");
        boolean showIcons;

        while (true)
        {
            int keyMenuIndex = -2;
            int saveMenuIndex = -3;
            showIcons = false;
            int focusIndex = -1;
            
            for (int i = 0; i < 4; i++)
            {
                playerIcons[i] = -1;
                localPlayerFlags[i] = false;
                readyFlags[i] = false;
                
                if (Game.slots.mode == 1)
                {
                    if ((layoutA & (1 << i)) != 0)
                    {
                        playerText[i] = Game.strings[203];
                        localPlayerFlags[i] = true;
                    }
                    else
                    {
                        playerText[i] = Game.strings[204];
                    }
                }
                // if no player in the slot
                else if ((layoutA & (1 << i)) == 0)
                {
                    playerText[i] = Game.strings[204];
                }
                else
                {
                    playerText[i] = Game.appendStatus(Game.slots.names[currentSlot][i], 
                        Game.slots.userIds[currentSlot][i], Game.slots.codes[currentSlot][i]).toString();
                    
                    playerIcons[i] = Game.slots.rankCodes[currentSlot][i];
                    readyFlags[i] = true;
                    
                    if ((layoutB & (1 << i)) != 0)
                    {
                        playerText[i] = Game.strings[203];
                        localPlayerFlags[i] = true;
                    }
                }
            }

            menuItems[0] = new TextItem(2, 2, -1, 10, 205);
            String settingsText = "\u0003" + Game.slots.currentName;
            menuItems[1] = new TextItem(2, 15, -1, 10, settingsText);
            
            int paramsY = 20 + UiGraphics.textHeight(settingsText);
            int itemIndex = 2;

            if (Game.slots.mode == 1)
            {
                menuItems[itemIndex++] = new TextItem(5, paramsY, -1, -1, 206);
                
                paramsY += menuItems[itemIndex - 1].height + 2;
                gameNameField = new TextField(2, paramsY, -1, -1, 30, true, 0, 
                        saveNameBuffer, new StringBuffer(Game.strings[180]));
                menuItems[itemIndex++] = gameNameField;

                paramsY += menuItems[itemIndex - 1].height + 7;
                
                menuItems[itemIndex++] = new TextItem(5, paramsY, -1, -1, 207);
                
                paramsY += menuItems[itemIndex - 1].height + 2;
                passwordField = new TextField(2, paramsY, -1, -1, 16, true, 2, 
                        new StringBuffer(""), new StringBuffer(Game.strings[180]));
                menuItems[itemIndex++] = passwordField;
                
                paramsY += menuItems[itemIndex - 1].height + 7;
            }
            
            int teamOffset;
            int rowsEnd;
            if (Game.slots.mode == 2)
            {
                settingsText = Game.strings[208] + Game.slots.timeLeft[currentSlot];
                menuItems[itemIndex++] = new TextItem(2, paramsY, -1, -1, settingsText);

                paramsY += menuItems[itemIndex - 1].height + 2;
                menuItems[itemIndex++] = new TextItem(2, paramsY, -1, -1, 209);

                paramsY += menuItems[itemIndex - 1].height + 2;
                teamOffset = itemIndex + 1;
                for (int i = 0; i < 4; i++)
                {
                    menuItems[itemIndex++] = new IconWidget(5, paramsY, -1, 10, -6000 - i * 4, 0, null);

                    byte teamId;
                    if ((teamId = teams[i + 1]) > 0)
                    {
                        menuItems[itemIndex++] = new IconWidget(16, paramsY, -1, 10, -43 - teamId, 0, null);
                    }
                    else
                    {
                        ++itemIndex;
                    }

                    if (!readyFlags[i])
                    {
                        menuItems[itemIndex++] = new TextItem(20 + indent, paramsY + 2, -1, 7,
                            playerText[i]);
                    }
                    else
                    {
                        menuItems[itemIndex++] = new IconText(20 + indent, paramsY + 2, -1, 7,
                            true, 
                            new StringBuffer(playerText[i]),
                            new StringBuffer(Game.strings[656]));
                    }

                    if (playerIcons[i] != -1)
                    {
                        menuItems[itemIndex++] = new BarItem(20 + indent, paramsY + 9, 90, 2, playerIcons[i]);
                    }
                    else
                    {
                        menuItems[itemIndex++] = null;
                    }

                    paramsY += 10;
                }
                rowsEnd = itemIndex;
                
                paramsY += 2;
                int playerIndex;
                if ((playerIndex = Game.slots.sideToMove[currentSlot]) == -1)
                {
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, 210);

                    paramsY += menuItems[itemIndex++].height + 2;
                }
                // the logged in player holds this slot
                else if (Game.userName.compareTo(Game.slots.names[currentSlot][playerIndex]) == 0)
                {
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, 211);

                    paramsY += menuItems[itemIndex++].height + 2;
                    showIcons = true;
                }
                else
                {
                    settingsText = Game.strings[212] + Game.slots.names[currentSlot][playerIndex] + "\"." + Game.strings[213];
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, settingsText);

                    paramsY += menuItems[itemIndex++].height + 2;
                }
                
                focusIndex = itemIndex;
                menuItems[itemIndex++] = new IconWidget(5, paramsY, -1, -1, -40, 3, new StringBuffer(Game.strings[7]));
            }
            else if (Game.slots.mode == 3)
            {
                settingsText = Game.strings[214] + Game.slots.timeLeft[currentSlot];
                menuItems[itemIndex++] = new TextItem(2, paramsY, -1, -1, settingsText);

                paramsY += menuItems[itemIndex - 1].height + 2;
                teamOffset = itemIndex + 1;
                for (int i = 0; i < 4; i++)
                {
                    menuItems[itemIndex++] = new IconWidget(5, paramsY, -1, 10, -6000 - i * 4, 0, null);

                    byte teamId;
                    if ((teamId = teams[i + 1]) > 0)
                    {
                        menuItems[itemIndex++] = new IconWidget(16, paramsY, -1, 10, -43 - teamId, 0, null);
                    }
                    else
                    {
                        ++itemIndex;
                    }

                    if (!readyFlags[i])
                    {
                        menuItems[itemIndex++] = new TextItem(20 + indent, paramsY + 2, -1, 7,
                            playerText[i]);
                    }
                    else
                    {
                        menuItems[itemIndex++] = new IconText(20 + indent, paramsY + 2, -1, 7,
                            true, 
                            new StringBuffer(playerText[i]),
                            new StringBuffer(Game.strings[656]));
                    }

                    if (playerIcons[i] != -1)
                    {
                        menuItems[itemIndex++] = new BarItem(20 + indent, paramsY + 9, 90, 2, playerIcons[i]);
                    }
                    else
                    {
                        menuItems[itemIndex++] = null;
                    }

                    paramsY += 10;
                }
                rowsEnd = itemIndex;
                
                paramsY += 2;
                int playerIndex;
                if ((playerIndex = Game.slots.sideToMove[currentSlot]) == -1)
                {
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, 210);

                    paramsY += menuItems[itemIndex++].height + 2;
                }
                else if (Game.userName.compareTo(Game.slots.names[currentSlot][playerIndex]) == 0)
                {
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, 215);

                    paramsY += menuItems[itemIndex++].height + 2;
                    showIcons = true;
                }
                else
                {
                    settingsText = Game.strings[216] + Game.slots.names[currentSlot][playerIndex] + "\"." + Game.strings[213];
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, settingsText);

                    paramsY += menuItems[itemIndex++].height + 2;
                }
                
                focusIndex = itemIndex;
                menuItems[itemIndex++] = new IconWidget(5, paramsY, -1, -1, -40, 3, new StringBuffer(Game.strings[7]));
                
                keyMenuIndex = itemIndex;
                menuItems[itemIndex++] = new IconText(25, paramsY + 2, -1, 7, true, 
                        new StringBuffer(Game.strings[217]), new StringBuffer(Game.strings[218]));
            }
            else
            {
                if (Game.slots.mode == 0 && Game.slots.hasPassword[currentSlot] != 0)
                {
                    menuItems[itemIndex] = new TextItem(5, paramsY, -1, -1, 219);

                    paramsY += menuItems[itemIndex++].height + 2;

                    passwordField = new TextField(2, paramsY, -1, -1, 16, true, 2,
                            new StringBuffer(""), new StringBuffer(Game.strings[180]));
                    menuItems[itemIndex] = passwordField;
                    
                    paramsY += menuItems[itemIndex++].height + 7;
                }
                
                menuItems[itemIndex] = new TextItem(2, paramsY, -1, -1, 220);

                paramsY += menuItems[itemIndex++].height + 2;
                teamOffset = itemIndex + 1;

                for (int i = 0; i < 4; i++)
                {
                    menuItems[itemIndex++] = new IconWidget(5, paramsY, -1, 10, -6000 - i * 4, 0, null);

                    byte teamId;
                    if ((teamId = teams[i + 1]) > 0)
                    {
                        menuItems[itemIndex++] = new IconWidget(16, paramsY, -1, 10, -43 - teamId, 0, null);
                    }
                    else 
                    {
                        ++itemIndex;
                    }

                    menuItems[itemIndex++] = new IconText(20 + indent, paramsY + 2, -1, 7,
                            localPlayerFlags[i] || readyFlags[i], 
                            new StringBuffer(playerText[i]), null);

                    if (playerIcons[i] != -1)
                    {
                        menuItems[itemIndex++] = new BarItem(20 + indent, paramsY + 9, 90, 2, playerIcons[i]);
                    }
                    else
                    {
                        menuItems[itemIndex++] = null;
                    }

                    paramsY += 10;
                }
                rowsEnd = itemIndex;
                
                paramsY += 2;
                saveMenuIndex = itemIndex;
                menuItems[itemIndex++] = new IconWidget(5, paramsY, -1, -1, -41, 3, new StringBuffer(Game.strings[5]));
            }
            
            int passwordMenuIndex = itemIndex;
            if (Game.slots.mode != 1)
                menuItems[itemIndex] = new IconText(55, paramsY + 2, -1, 7, true, new StringBuffer(Game.strings[221]), new StringBuffer(Game.strings[222]));

            ListPanel editGameMenu = (new ListPanel()).layout(-1, -1, -2, -2, menuItems);
            
            if (focusIndex >= 0)
                editGameMenu.selected = focusIndex;
            
            editGameMenu.returnIndex = saveMenuIndex;
            editGameMenu.text = Game.strings[388];

            int selectedIndex;
            if ((selectedIndex = editGameMenu.run()) == saveMenuIndex)
                return 0;
            
            if (selectedIndex >= teamOffset && selectedIndex < rowsEnd)
            {
                int row = (selectedIndex - teamOffset) / 4;
                if (!localPlayerFlags[row] && readyFlags[row])
                {
                    int levels[];
                    int userId;
                    if ((userId = (levels = Game.slots.userIds[currentSlot])[row]) != 0)
                    {
                        DialogStore info = new DialogStore(0);
                        info.show(userId + 1000000, "1@" + Game.slots.ids[currentSlot], 0);
                        continue;
                    }
                    Game.showMessage("Player info\nnot available.");
                }
            }
            
            if (selectedIndex == keyMenuIndex)
            {
                try
                {
                    // The store name is twice the game id
                    RecordStore.deleteRecordStore(Integer.toString(Game.slots.ids[currentSlot] * 2));
                }
                catch (RecordStoreException exception) 
                {
                }
            }
            
            if (selectedIndex == passwordMenuIndex)
            {
                StringBuffer passwordBuffer = new StringBuffer();
                
                Widget items[] = new Widget[4];
                items[0] = new IconText(2, 2, -1, 7, true, new StringBuffer(Game.strings[174]), new StringBuffer(Game.strings[175]));
                items[1] = new IconText(42, 2, -1, 7, true, new StringBuffer(Game.strings[5]), new StringBuffer(Game.strings[176]));
                items[2] = new TextItem(2, 15, -1, -1, 179);
                items[3] = new TextField(2, 30, -1, -1, 2048, true, 4, passwordBuffer, new StringBuffer(Game.strings[180]));

                ListPanel nameMenu = (new ListPanel()).layout(-1, -1, -2, -2, items);
                nameMenu.text = Game.strings[389];
                
                selectedIndex = nameMenu.run();
                String newPassword = passwordBuffer.toString();
                
                if (!Game.isSafeText(newPassword))
                {
                    Game.showMessage(223);
                    continue;
                }
                
                if (selectedIndex == 0)
                {
                    Game.request.values[0] = Game.slots.ids[currentSlot];
                    Game.request.values[1] = 15;
                    Game.request.message = newPassword;
                    Game.runScreen(183, 14, true);
                    return 0;
                }
            }
            
            this.gameName = null;
            this.password = null;
            if (Game.slots.mode == 3 || Game.slots.mode == 2)
                break;

            if (selectedIndex == saveMenuIndex)
                return 0;
            
            int teamId = selectedIndex - teamOffset;
            if (gameNameField != null)
            {
                this.gameName = gameNameField.text.toString();
                if (!Game.isSafeText(this.gameName))
                {
                    Game.showMessage(226);
                    continue;
                }
            }
            
            if (passwordField != null)
            {
                this.password = passwordField.text.toString();
                if (!Game.isSafeText(this.password))
                {
                    Game.showMessage(227);
                    continue;
                }
            }
            
            return teamId / 4 + 1;
        }
            
        if (showIcons)
        {
            return 1;
        }
        
        if (Game.slots.timeLeft[currentSlot] < 1 && Game.showConfirm(Game.format(Game.strings[224], 
            new int[] {Game.slots.moveHours[currentSlot]}).toString()) != 0 && Game.runScreen(225, 18, true) != 0 && Game.request.resultCode >= 0)
            return -2;
        
        return 0;
    }

    private static boolean validateSlot(int i)
    {
        int sessionId;
        if ((sessionId = Game.slots.mapVersions[i]) == 0)
            return true;

        int code;
        if ((code = Game.validateLevel(sessionId)) < 0)
        {
            Game.showMessage(code == -2000 ? 149 : 150);
            return false;
        }

        return true;
    }
    
    private static int createNewGame()
    {
        Widget items[] = new Widget[30];

        items[0] = new TextItem(5, 2, -1, -1, 37);
        items[1] = new IconWidget(5, 110, -1, -1, -40, 3, new StringBuffer(Game.strings[11]));
        items[2] = new IconWidget(65, 110, -1, -1, -41, 3, new StringBuffer(Game.strings[12]));
        
        StringBuffer name = new StringBuffer("My New Game ");
        items[3] = new TextItem(5, 12, -1, -1, 206);
        TextField nameField = new TextField(2, 22, -1, -1, 30, true, 0, 
                name, new StringBuffer(Game.strings[180]));
        items[4] = nameField;
        
        items[5] = new TextItem(5, 35, -1, -1, 207);
        TextField passwordField = new TextField(2, 45, -1, -1, 16, true, 2, 
                new StringBuffer(""), new StringBuffer(Game.strings[180]));
        items[6] = passwordField;
        
        Toggle someFlags[] = new Toggle[8];
        
        items[7] = new TextItem(5, 60, -1, 17, 38);
        
        for (int i = 0; i < 4; i++)
        {
            items[8 + i * 2] = new IconWidget(5 + i * 20, 70, -1, 10, -6000 - i * 4, 0, null);
            someFlags[i] = new Toggle(15 + i * 20, 70, false, true, 
                    new StringBuffer(Game.strings[32 + i]));
            items[9 + i * 2] = someFlags[i];
        }
        
        items[16] = new TextItem(5, 85, -1, 17, 408);
        
        for (int i = 0; i < 4; i++)
        {
            items[17 + i * 2] = new IconWidget(5 + i * 20, 95, -1, 10, -6000 - i * 4, 0, null);
            someFlags[i + 4] = new Toggle(15 + i * 20, 95, false, true, 
                    new StringBuffer(Game.strings[32 + i]));
            items[18 + i * 2] = someFlags[i + 4];
        }

        ListPanel newGameMenu = (new ListPanel()).layout(-1, -1, -2, -2, items);
        newGameMenu.selected = 4;
        newGameMenu.returnIndex = 2;
        newGameMenu.text = Game.strings[409];
        while (newGameMenu.run() != 2)
        {
            byte flags = 0;
            int activeCount = 0;
            
            for (int i = 0; i < 4; i++)
            {
                if (someFlags[i].toggled)
                {
                    activeCount++;
                    flags |= (1 << i);
                }
            }
            
            // at least two players must be active
            if (activeCount < 2)
            {
                Game.showMessage(410);
                newGameMenu.selected = 9;
                continue;
            }
            
            int startingCount = 0;
            byte flags2 = 0;
            for (int i = 0; i < 4; i++)
            {
                if (someFlags[i + 4].toggled)
                {
                    startingCount++;
                    flags2 |= 1 << i;
                }
            }
            
            // exactly one starting player
            if (startingCount != 1)
            {
                Game.showMessage(411);
                newGameMenu.selected = 18;
                continue;
            }

            if ((flags & flags2) == 0)
            {
                Game.showMessage(412);
                newGameMenu.selected = 18;
                continue;
            }

            Game.newGameName = nameField.text.toString();
            Game.newGamePassword = passwordField.text.toString();
            Game.newGamePlayers = flags;
            Game.newGameStarter = flags2;
            Game.runScreen(244, 30, true);
            
            if (Game.request.resultCode == 0)
            {
                Game.showMessage(367);
                return 0;
            }
            if (Game.request.resultCode >= 0)
            {
                Game.showMessage(245);
                return 1;
            }
            newGameMenu.selected = 4;
        }
        return 0;
    }

    private void runGameMenu()
    {
        String gameMenuOptions[] = {
            Game.strings[228], "", Game.strings[229], Game.strings[230], Game.strings[231], Game.strings[232], Game.strings[233], Game.strings[234],
            Game.strings[235], Game.strings[236], Game.strings[237], Game.strings[238]
        };
        
        menuLoop:
        while (true)
        {
            switch (Game.choose(false, gameMenuOptions))
            {
            case 1:
            {
                if (!ensureLoggedIn() || Game.runScreen(246, 8, true) == 0 || Game.request.resultCode < 0)
                    continue;
                
                processPendingSaves(true);
                if (Game.slots.count < 1)
                    continue;

                int startIdx = 1;
                while (true)
                {
                    Game.midlet.state = 0;
                    int slot;
                    if ((slot = selectGameSlot(startIdx)) == 0)
                        continue menuLoop;
                    
                    startIdx = slot + 1;
                    Game.slots.current = slot - 1;
                    Game.slots.currentName = gameName;
                    gameName = null;
                    if (!validateSlot(slot - 1))
                        continue;
                    
                    while (true)
                    {
                        int option;
                        if ((option = editGameSettings()) != 0 && option != -2)
                        {
                            if (option == 0)
                                continue;

                            if ((option = Game.confirm(248)) != 0)
                            {
                                int currentSlotId = Game.slots.current;
                                int playerIndex;
                                if ((playerIndex = Game.slots.sideToMove[currentSlotId]) == -1)
                                {
                                    option = 0;
                                }
                                else
                                {
                                    Game.slots.chosenSide = playerIndex;
                                    int gameId;
                                    if (Game.indexOfRecord(gameId = Game.slots.ids[currentSlotId]) != -1
                                            && Game.checkRecordType(gameId, Game.slots.turns[currentSlotId]) > 0 && Game.confirm(250) == 1)
                                    {
                                        break;
                                    }
                                    Game.loadSavedState();
                                    if ((option = Game.runScreen(249, 9, true)) != 0 && Game.request.resultCode == 1)
                                    {
                                        ListPanel splash = Game.createEmptyForm();
                                        if ((option = Game.board.saveToStore(true, gameId)) >= 0 && !Game.board.endTurnSequence(gameId, 0, true))
                                        {
                                            splash.close();
                                            Game.board.beginTurnPlay(true);
                                            saveGame();
                                            if ((Game.options & 0x10) == 0)
                                            {
                                                Game.midlet.state = 3;
                                                return;
                                            }
                                            break;
                                        }
                                        splash.close();
                                    }
                                }
                            }
                        }
                        if (option != 0)
                            continue menuLoop;
                        break;
                    }
                }
            }

            case 2:
            {
                if (!ensureLoggedIn()) {
                    continue;
                }
                Game.runScreen(239, 6, true);
                if (Game.request.resultCode != 1 || Game.slots.count < 1)
                    continue;
                
                int startIdx = 1;
                while (true)
                {
                    Game.midlet.state = 0;
                    int slot;
                    if ((slot = selectGameSlot(startIdx)) == 0)
                        continue menuLoop;
                    
                    startIdx = slot + 1;
                    Game.slots.current = slot - 1;
                    Game.slots.currentName = gameName;
                    gameName = null;
                    int option;
                    if (!validateSlot(slot - 1) || (option = editGameSettings()) == 0)
                        continue;
                    
                    Game.slots.currentPassword = password;
                    password = null;
                    
                    int teamId = option - 1;
                    int currentSlotId = Game.slots.current;
                    byte activeMask = Game.slots.bitsA[currentSlotId];
                    byte commandMask = Game.slots.bitsB[currentSlotId];
                    
                    // Check selected team is useable
                    if ((activeMask & (1 << teamId)) != 0 && (commandMask & (1 << teamId)) != 0) 
                    {
                        Game.slots.chosenSide = teamId;
                        Game.runScreen(241, 7, true);
                        if (Game.request.resultCode == -7)
                            continue;
                        
                        if (Game.request.resultCode != 1)
                            continue menuLoop;
                        
                        Game.showMessage(242);
                        continue menuLoop;
                    }
                    
                    Game.showMessage(240);
                }
            }

            case 3:
            {
                if (Game.choose(true, new String[] {
                    Game.strings[413], null, Game.strings[414], Game.strings[415], Game.strings[416], Game.strings[417]
                }, 1) == 2)
                {
                    createNewGame();
                    return;
                }
                
                if (!ensureLoggedIn())
                    continue;
                
                Game.runScreen(243, 4, true);
                if (Game.request.resultCode != 1 || Game.slots.count < 1)
                    continue;
                
                int startIdx = 1;
                while (true)
                {
                    Game.midlet.state = 0;
                    int slot;
                    if ((slot = selectGameSlot(startIdx)) == 0)
                        continue menuLoop;
                    
                    startIdx = slot + 1;
                    Game.slots.current = slot - 1;
                    Game.slots.currentName = gameName;
                    gameName = null;
                    if (!validateSlot(slot - 1))
                        continue;
                    
                    int option;
                    while ((option = editGameSettings()) != 0)
                    {
                        int teamId = option - 1;
                        int index = Game.slots.current;
                        if ((Game.slots.bitsA[index] & (1 << teamId)) != 0)
                        {
                            Game.slots.chosenSide = teamId;
                            Game.slots.gameName = gameName;
                            gameName = null;
                            Game.slots.currentPassword = password;
                            password = null;
                            Game.runScreen(244, 5, true);
                            if (Game.request.resultCode < 1)
                            {
                                Game.showMessage(367);
                                break;
                            }
                            Game.showMessage(245);
                            return;
                        }
                        
                        Game.showMessage(240);
                    }
                }
            }
                
            case 4:
                Game.board.loadFromString("20.2.5.4297064448.12886999040.8592031744.2097152.4297064448.2097152.8592031744.8734638080.8592031744.144703488.4322230272.4297064448.4439670784.12886999040.4297064448.47246737408.47288680448.34361835520.34361835520.47246737408.4297064448.2097152.13079937024.12886999040.2097152.4523556864.12886999040.2097152.8592031744.12886999040.2097152.2097152.60817408.4297064448.4297064448.38883295232.42993713152.38656802816.42951770112.43127930880.4297064448.8684306432.12886999040.2097152.2097152.4305453056.8592031744.2097152.4473225216.12886999040.9217310789.12979601408.12886999040.4297064448.34361835520.47246737408.47322234880.42976935936.42951770112.47355789312.8650752000.12912164864.4297064448.13444907264.12912230400.4339007488.4297064448.8701083648.8650752000.8589934592.4831838208.12884901888.8592031744.47246737408.38656802816.42951770112.34361835520.34361835520.47246737408.47322234880.2097152.14120124416.13958643712.9126805504.4294967296.8650752000.4294967296.4322230272.44040192.536870912.13421772800.12895387648.47246737408.38656802816.38656802816.43195039744.34361835520.43543233281.47305523200.47255126016.12886999040.94371840.13958643712.536903680.4294967296.4294967296.8605073408..32768.9126805504.8621654021.12886999040.38656802816.34361835520.34361835520.47406120960.47244640256.47781511168.38654705664.47322234880.4305453056.10485760.13958643712.4831838208.4831838208.4831838208.536870912.536870912.9126805504.13421772800.31719432.8592031744.8592031744.34571550720.42960158720.38654705664.34359738368.34896642048.42949672960.42976935936.8592031744.12886999040.5370806272.2097152.8684306432.44040192.536870912.4355784704.2097152.8701083648.2097152.2097152.12886999040.42951770112.38782631936.47244640256.38654705664.43486543872.38654705664.34370224128.4297064448.8592031744.14153678848.5368709120.9663676416.4322230272.4831838208.4294967296.8633974784.8600420352.12886999040.123928596.128122880.34361835520.34470887424.42949672960.38654705664.34896609280.38654705664.47255126016.2097152.8592031744.2097152.12928942080.5368709120.1073741824.1809973257.1073741824.13958643712.4372561920.10485760.13201702913.10485760.34361835520.34504441856.34359738368.39191576576.43486543872.34359738368.43010490368.2097152.8592031744.8818524160.12886999040.4422893568.8633974784.536870912.8638627840.13958643712.9663676416.1073741824.13958643712.42949672960.47288680448.48318382080.35433480192.35970351104.35433480192.47244640256.47305457664.4305453056.4305453056.8592031744.12886999040.8592031744.4355784704.9126805504.12884901888.12884901888.8667529216.8667529216.5368709120.39728447488.39894253569.48318382080.38654705664.34896609280.35433480192.48328867840.44067454976.12962496512.4322230272.2097152.5006229573.8768520192.8617197568.9126805504.8600420352.2097152.13012828160.4297064448.34521219072.39730544640.38799409152.34359738368.43486543872.39191576576.42949672960.42949672960.47271903232.77594624.4322230272..4831838208.8589934592.8589934592.536870912.12912164864.44040192.44040192.4297064448.38816186368.47255126016.43010490368.47288680448.43486543872.38654705664.34361835520.47246737408.38656802816.12886999040.4422893568.4294967296.9126805504.13421772800.536870912.536870912.9126805504.12912164864.8592031744.42951770112.38656802816.38656802816.43044044800.34437332992.43486543872.42949672960.34361835520.35171532820.34638856192.2097152.144703488.8638431237.8638431235.8589934592.8592031744.12979273728.4831838208.12884901888.38656802816.34903228474.42960486400.47322234880.47271903232.38654705664.39191576576.34359738368.34359738368.43486543872.42993713152.8592031744.4456448000..4294967296.4294967296.44040192.60817408.9126805504.34374680586.34359738368.43486543872.38654705664.38656802816.43111153664.47244640256.39191576576.38654738432.47244640256.47781511168.42960158720.2097152.12886999040.4297064448.8592031744.12962496512.12886999040.13012828160.9126805504.43486543872.34896609280.34896609280.38669647879.47246737408.38782631936.34359738368.47781511168.39191576576.39191576576.43486543872.47305457664.2097152.12886999040.2097152.8592031744.60817408.12886999040.38656802816.38656802816.47246737408.43111153664.42964615173.38654705664.34361835520.47246737408.34361835520.38656802816.34521219072.47322234880.47246737408.43077599232.12886999040.8592031744.12886999040.8835301376.8600420352.47246737408.42951770112.47439675392.34361835520.38799409152.42951770112.43077599232.42951770112.38656802816.38866518016.38656802816.34470887424.47246737408.38749077504.38715523072.1000.5.50.1000.5.50.1000.5.50.1000.5.50.1.1.1.1...1.3.5.3.5.1..15.5.5.5.5.5.10.10..10................2.1.1.1.1...1.17.6.17.6.3..15.16.17.18.19.15.1.1.1.1.................1.1.1.1...1.16.16.16.16.3..15.15.17.18.17.15.4.2.1.2.4..........5......1.1.1.1...1.8.5.8.5.1..15.5.6.7.8.9.10.8.6.4.2........1.1.5.1.1.1.1.1.3.3.10.3.19.65011730.5.2....5.6.5.5.5.5.2.........17.4....31457280......15.15.16.15.15.5.5.2.5.5..........");
                Game.board.endTurnSequence(0, 0, true);
                Game.board.beginTurnPlay(false);
                Game.midlet.state = 3;
                return;

            default:
                return;
            }
        }
    }

    private void resumeGame()
    {
        try
        {
            if (!ensureLoggedIn())
                return;

            Game.runScreen(246, 13, true);
            if (Game.request.resultCode != 1)
                return;

            processPendingSaves(false);
            if (Game.slots.count < 1)
                return;

            int startIdx = 1;
            slotLoop:
            while (true)
            {
                Game.midlet.state = 0;
                int slot;
                if ((slot = selectGameSlot(startIdx)) == 0)
                    return;

                startIdx = slot + 1;
                Game.slots.current = slot - 1;
                Game.slots.currentName = gameName;
                gameName = null;
                if (!validateSlot(slot - 1))
                    continue;

                int option;
                if ((option = editGameSettings()) != 0)
                {
                    if (option == -2)
                        return;

                    int currentSlotId = Game.slots.current;
                    int gameId = Game.slots.ids[currentSlotId];
                    int playerIndex;
                    if ((playerIndex = Game.slots.sideToMove[currentSlotId]) != -1)
                    {
                        Game.slots.chosenSide = playerIndex;
                        int savedIndex = Game.indexOfRecord(Game.slots.ids[currentSlotId]);
                        Game.loadSavedState();
                        if (savedIndex != -1)
                        {
                            int key = Game.slots.turns[currentSlotId];
                            if (Game.checkRecordType(gameId, key) > 0 && Game.confirm(250) == 1)
                                continue;

                            if (Game.checkRecordLevel(savedIndex, Game.slots.turns[currentSlotId]) && Game.saveSlotExists(Game.slots.ids[currentSlotId]))
                            {
                                while (true)
                                {
                                    if (Game.confirm(247) == 0)
                                        continue slotLoop;

                                    Game.runScreen(251, 11, true);
                                    if (Game.request.resultCode == -98)
                                        break;

                                    if (Game.request.resultCode != 1)
                                    {
                                        int retry;
                                        if ((retry = Game.showThreeWayChoice(713)) == 1)
                                            continue;
                                        if (retry == 0)
                                            continue slotLoop;
                                        break;
                                    }

                                    if (Game.board.saveToStore(true, gameId) < 0)
                                        break;

                                    if (Game.board.endTurnSequence(gameId, key, false))
                                    {
                                        Game.midlet.state = 1;
                                        return;
                                    }

                                    if (Game.board.beginTurnPlay(true) != 0)
                                    {
                                        Game.midlet.state = 1;
                                        return;
                                    }

                                    saveGame();
                                    if ((Game.options & 0x10) == 0)
                                    {
                                        Game.midlet.state = 3;
                                        return;
                                    }
                                    continue slotLoop;
                                }
                            }
                        }

                        if (Game.confirm(248) == 0)
                            continue;

                        option = Game.runScreen(252, 12, true);
                        if (Game.request.resultCode == 1 && (option = Game.board.saveToStore(true, gameId)) >= 0)
                        {
                            if (Game.board.endTurnSequence(gameId, Game.slots.turns[currentSlotId], true))
                            {
                                Game.midlet.state = 1;
                                return;
                            }

                            if (Game.board.beginTurnPlay(true) != 0)
                            {
                                Game.midlet.state = 1;
                                return;
                            }

                            saveGame();
                            if ((Game.options & 0x10) == 0)
                            {
                                Game.midlet.state = 3;
                                return;
                            }
                            continue;
                        }
                    }
                }

                if (option != 0)
                    return;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    private boolean restoreSlot(int gameId)
    {
        if (Game.board.saveToStore(true, gameId) < 0)
            return false;
        
        if (Game.board.endTurnSequence(gameId, Game.recordFlags[Game.indexOfRecord(gameId)] & 0xffff, true))
        {
            Game.midlet.state = 1;
            return false;
        }
        
        if (Game.board.beginTurnPlay(true) != 0)
        {
            Game.midlet.state = 1;
            return true;
        }

        saveGame();
        if ((Game.options & 0x10) == 0)
        {
            Game.midlet.state = 3;
            return true;
        }
        return true;
    }
    
    private static void resetRequest()
    {
        Game.request.reset();
    }

    private static boolean writeMessage(String username, String text)
    {    
        int result;
        StringBuffer login = new StringBuffer(username);
        StringBuffer pass = Game.toAlertText(text);
        Widget items[] = new Widget[6];
        
        do 
        {
            items[0] = new IconText(2, 2, -1, 7, true, new StringBuffer(Game.strings[174]), new StringBuffer(Game.strings[175]));
            items[1] = new IconText(42, 2, -1, 7, true, new StringBuffer(Game.strings[5]), new StringBuffer(Game.strings[176]));
            items[2] = new TextItem(2, 12, -1, -1, 177);
            items[3] = new TextField(2, 32, -1, -1, 30, true, 0, 
                login, new StringBuffer(Game.strings[178]));
            items[4] = new TextItem(2, 54, -1, -1, 179);
            items[5] = new TextField(2, 63, -1, -1, 2048, true, 4, 
                pass, new StringBuffer(Game.strings[180]));

            ListPanel menu = (new ListPanel()).layout(-1, -1, -2, -2, items);
            menu.returnIndex = 1;
            menu.selected = 1;
            menu.text = Game.strings[385];
            if ((result = menu.run()) != 0)
                return true;
            
            String username2 = login.toString();
            String password2 = pass.toString();
            
            if (login.length() == 0)
            {
                Game.showMessage(181);
                continue;
            }

            if (!Game.isSafeText(username2))
            {
                Game.showMessage(182);
                continue;
            }

            // set the login and password in the session
            Game.request.target = username2;
            Game.request.message = password2;
            
            Game.runScreen(183, 17, true);
        } while (true);
    }

    private static void loadGame(boolean prompt)
    {
        int option;
        if ((option = Game.recordCount) == 0) {
            Game.showMessage(261);
            return;
        }
        
        StringBuffer slotText[] = new StringBuffer[option];
        int slotState[] = new int[option];
        Widget items[] = new Widget[option + 2];
        items[0] = new TextItem(5, 2, -1, 17, 262);
        items[option + 1] = new IconText(5, 25, -1, 7, true, new StringBuffer(Game.strings[5]), new StringBuffer(" "));
        for (int i = 0; i < option; i++)
        {
            boolean active = true;
            slotState[i] = 0;
            slotText[i] = new StringBuffer();
            if ((Game.recordFlags[i] & 0x40000) != 0)
            {
                slotState[i] = 2;
                slotText[i].append(Game.strings[263]).append(Game.recordNames[i]);
                if (prompt)
                    active = false;
            } else
            {
                if ((Game.recordFlags[i] & 0x20000) != 0)
                {
                    slotState[i] = 1;
                    slotText[i].append("}#~");
                } else {
                    slotText[i].append(" ");
                }
                slotText[i].append(Game.recordNames[i]);
            }
            items[i + 1] = new IconText(5, 35 + i * 10, -1, 7, active, slotText[i], new StringBuffer(Game.strings[428 + slotState[i]]));
        }

        ListPanel menu = (new ListPanel()).layout(-1, -1, -2, -2, items);
        menu.returnIndex = option + 1;
        menu.text = Game.strings[391];
        int selected = menu.run();
        if (selected == option + 1)
            return;
        if (selected < 0) 
            return;
        selected--;
        if ((Game.recordFlags[selected] & 0x40000) != 0)
        {
            if (Game.confirm(264) == 0) 
                return;
        }

        ListPanel swmenu = Game.createEmptyForm();
        
        try
        {
            Game.board.loadFromStore(Game.recordIds[selected]);
        }
        catch (Throwable throwable)
        {
            Game.showError("", throwable);
        }
        int saveId = Game.getRecordTurn(selected);
        boolean reopen = true;
        if (!prompt)
        {
            if ((Game.recordFlags[selected] & 0x10000) != 0)
            {
                Game.board.markVisibleCells();
                Game.board.loadSlotState();
                Game.board.turn = saveId;
                if (Game.board.processTurnEvents(false, false))
                {
                    Game.midlet.state = 1;
                    swmenu.close();
                    return;
                }
                reopen = false;
            }
            if ((Game.recordFlags[selected] & 0x40000) != 0)
            {
                Game.board.turn = saveId;
                if (Game.board.processTurnEvents(false, false))
                {
                    Game.midlet.state = 1;
                    swmenu.close();
                    return;
                }
                reopen = false;
            }
        }
        if (reopen && Game.board.endTurnSequence(Game.savedLevelId, saveId, false))
            Game.midlet.state = 1;
        else if (Game.board.beginTurnPlay(prompt) != 0)
            Game.midlet.state = 1;
        else {
            Game.midlet.state = 3;
        }
        swmenu.close();
    }

    private static void saveGame()
    {
        int slotId;
        if (Game.board.slot == 0)
        {
            Game.showMessage(265);
            return;
        }
        if ((slotId = Game.indexOfRecord(Game.board.slot)) < 0)
            return;
        
        if ((Game.recordFlags[slotId] & 0x40000) != 0)
        {
            Game.showMessage(266);
            return;
        }
        Game.board.saveSlotState();
        Game.recordFlags[slotId] |= 0x10000;
        Game.recordFlags[slotId] &= 0xfffdffff;
        Game.midlet.state = 3;
        Game.saveOptions();
    }

    private void sendTurn(int slot, boolean notify)
    {
        if ((Game.recordFlags[slot] & 0x20000) == 0)
        {
            if (notify)
                Game.showMessage(253);
            return;
        }
        
        Game.lastRecordIndex = slot;
        
        resetRequest();
        
        Game.request.state = 6;
        if (Game.runScreen(702, 26, false) == 0)
            return;
        
        if (Game.request.resultCode == -1)
        {
            return;
        }
        if (Game.request.resultCode != 1)
        {
            markTurnSent(slot);
            return;
        }
        
        int mode = (Game.recordFlags[slot] & 0xc00000) >> 22;
        resetRequest();
        Game.request.state = 6;
        Game.runScreen(254, 100 + mode, false);
        if (Game.request.resultCode == 1)
        {
            Game.runScreen(255, 19, true);
            if (Game.request.resultCode == 1)
            {
                markTurnSent(slot);
                return;
            }
        }
        
        Game.showMessage(256);
    }

    private static void markTurnSent(int slot)
    {
        int errorCode = 0;
        
        try
        {
            if ((Game.recordFlags[slot] & 0x10000) != 0)
            {
                if ((errorCode = Game.board.loadFromStore(Game.recordIds[slot])) < 0)
                    return;
                
                Game.board.loadSlotState();
                if ((errorCode = Game.board.saveToStore(true, Game.recordIds[slot])) < 0)
                    return;
            }
        }
        catch (Throwable e)
        {
            Game.showError(null, e);
        }
        
        Game.recordFlags[slot] &= 0xfffdffff;
        Game.recordFlags[slot] &= 0xfffeffff;
        Game.recordFlags[slot] &= 0xfeffffff;
        Game.recordFlags[slot] |= 0x40000;
        Game.saveOptions();
        if ((errorCode = Game.deleteSaveSlot(Game.recordIds[slot], false)) < 0)
            return;
    }

    private void sendTurns()
    {
        ListPanel menu = null;
        do
        {
            int activeGames = 0;
            int maxSlots;
            maxSlots = Game.recordCount;
            for (int i = 0; i < maxSlots; i++)
            {
                if ((Game.recordFlags[i] & 0x20000) != 0)
                    activeGames++;
            }
            if (activeGames == 0)
            {
                Game.showMessage(257);
                return;
            }
            
            String slotState[] = new String[maxSlots];
            
            Widget items[] = new Widget[maxSlots + 3];
            
            items[0] = new TextItem(5, 2, -1, 17, 258);
            items[1] = new IconText(5, 25, -1, 7, true, new StringBuffer(Game.strings[5]), null);
            items[2] = new IconText(5, 35, -1, 7, true, new StringBuffer(Game.strings[259]), null);
            for (int i = 0; i < maxSlots; i++)
            {
                boolean savedGame;
                if ((Game.recordFlags[i] & 0x20000) != 0)
                {
                    slotState[i] = Game.recordNames[i];
                    savedGame = true;
                } else {
                    slotState[i] = Game.strings[260];
                    savedGame = false;
                }
                items[i + 3] = new IconText(5, 45 + i * 10, -1, 7, 
                    savedGame,
                    new StringBuffer(slotState[i]),
                    new StringBuffer(" "));
            }
            
            menu = (new ListPanel()).layout(-1, -1, -2, -2, items);
            menu.returnIndex = 1;
            menu.text = Game.strings[390];
            
            int index;
            if ((index = menu.run()) < 0)
                return;
            
            if (index == 1)
                return;
            
            if (!ensureLoggedIn())
                return;
            
            if (index == 2)
            {
                for (int i = 0; i < maxSlots; i++)
                    sendTurn(i, false);
                
                return;
            }
            
            sendTurn(index - 3, true);
        } while (true);
    }

    private static void clearStores(int i)
    {
        String name = "sdlg_" + i;
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreException exception) { }
    }
    
    private static void processPendingSaves(boolean flag)
    {
        if (Game.slots.findMissing(flag) != -1 && Game.confirm(160) == 1)
        {
            int selection;
            do
            {
                if ((selection = Game.slots.findMissing(flag)) != -1)
                {
                    if (Game.deleteSaveSlot(selection, true) < 0)
                        return;
                    
                    Game.removeRecord(selection);
                }
            } while (selection != -1);
            Game.saveOptions();
        }
    }
    
    private boolean readMessages()
    {
        int result;
        resetRequest();
        
        if ((result = Game.runScreen(161, 15, false)) != 1 || Game.request.resultCode < 0)
            return false;

        if ((result = Game.request.values[0]) >= 1)
        {
            if (Game.confirm(162) != 0)
            {
                PlayerRecord[] players = Game.request.records;
                
                // Display each player in sequence
                playerLoop:
                for (int i = 0; i < result; i++)
                {
                    PlayerRecord player;
                    if ((player = players[i]) == null)
                        continue;
                        
                    // Player data form loop
                    while (true)
                    {
                        Widget playerItems[] = {
                            new IconText(5, 2, -1, -1, true, new StringBuffer(Game.strings[163]), new StringBuffer(Game.strings[164])),
                            new IconText(35, 2, -1, -1, true, new StringBuffer(Game.strings[26]), new StringBuffer(Game.strings[27])),
                            new IconText(65, 2, -1, -1, true, new StringBuffer(Game.strings[165]), new StringBuffer(Game.strings[166])),
                            new TextItem(2, 12, -1, -1, Game.strings[167] + player.name),
                            new TextItem(2, 22, -1, -1, Game.strings[168] + player.region),
                            new TextItem(2, 32, -1, -1, Game.strings[169] + player.tag),
                            new TextItem(2, 42, -1, -1, Game.strings[170] + player.rank),
                            new TextItem(2, 52, -1, -1, Game.strings[171] + player.token),
                            new TextItem(2, 62, -1, -1, "\u0001" + player.text)
                        };

                        ListPanel playerMenu = (new ListPanel()).layout(-1, -1, -2, -2, playerItems);
                        playerMenu.returnIndex = 2;
                        playerMenu.text = Game.strings[384];
                        int option = playerMenu.run();
                        if (option == 2)
                            break playerLoop;
                            
                        // Move on to the next player
                        if (option == 0)
                            break;
                        
                        if (option == 1)
                            writeMessage(player.name, player.text);
                        Game.request.records = players;
                    }
                }
            }
            
            if (Game.confirm(172) != 0 &&
                ((result = Game.runScreen(173, 16, false)) != 1 || Game.request.resultCode < 0))
            {
                return false;
            }
        }
        resetRequest();
        return true;
    }
    
    private static int chooseNews(String title)
    {
        int selection = Game.choose(true, new String[] {
            title, Game.strings[268], Game.strings[626], Game.strings[627], Game.strings[1], Game.strings[628], Game.strings[307], Game.strings[629]
        });
        return selection;
    }
    
    private void showNews(String title, boolean markSkipped)
    {
        int dataType = 27;
        int result = 0;
        int option = chooseNews(title);
        int type;
        resetRequest();
        Game.request.state = 6;
        switch (option)
        {
        default:
            if (!markSkipped)
                return;
            type = dataType;
            result = Game.runScreen(651, type, false);
            break;
            
        case 1:
        case 2:
            type = 19 + option;
            result = Game.runScreen(630, type, false);
            break;
        }
        
        if (result == 1 && Game.request.resultCode >= 0)
        {
            if (type == 27)
            {
                Game.showMessage(652);
                return;
            }

            Game.showMessage(Game.request.text);
        }
    }
}
