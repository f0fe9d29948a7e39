package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import zvs.azvs;

public final class Game
{
    private static boolean  russianLocale = false;   // Whether resource strings are decoded as Cp1251.
    public static boolean   hasSession    = false;
    public static boolean   hasOptions    = false;   // Set when the options record had to be created.
    public static boolean   serverChecked = false;   // Set once the server check before the first login is done or skipped.

    public static String    serverHost    = "game-server.example";
    public static int[]     scores        = new int[ 1 * 0xA ];
    public static String    userName      = "UserName"; // Default player username.
    public static String    password      = "";      // Default player password.
    public static int       graphicsLevel = 0;
    public static int       speed         = 0;
    public static int       playerRank    = 0;
    public static int       options       = 0;       // Option flag bits; bit 0 asks for the password at start.
    public static String    lastError     = null;
    public static long      phoneNumber   = 0;       // SMS recipient number.
    public static long      balance       = 0;
    public static String    pendingMessage= null;    // Message shown after the SMS was sent.
    public static int       trafficSent     = 0;   // Bytes sent, in tens, shown as kB.
    public static int       trafficReceived = 0;   // Bytes received, in tens, shown as kB.
    public static int       requestCount    = 0;
    public static int       recordCount   = 0;       // Number of used record entries.
    public static int       pollId        = 0;
    public static int[]     recordIds     = new int[ 0x1E ];
    public static int[]     recordFlags   = new int[ 0x1E ];
    public static String[]  recordNames   = new String[ 0x1E ];
    private static int      formatVersion = 4;       // Options record format version.
    private static int      lastProgress  = 0;       // Last progress bar value.
    private static char[]   safeCharRanges ={ '0', '9', 'a', 'z', 'A', 'Z' };

    public static String newGameName;
    public static String newGamePassword;
    public static byte   newGamePlayers;
    public static byte   newGameStarter;
    public static String zvsCode;                    // JAD property ZVS-Code, sent to the server as "cod".

    public static RequestTask.GameTable slots      = null;
    public static int             savedLevelId     = 0;
    private static byte           savedFlagsLow    = 0;
    public static byte            savedFlagsHigh   = 0;
    private static byte           savedSide        = 0;
    public static int             savedMoveHours   = 0;
    public static byte[]          savedMap         = null;
    private static String         savedName        = null;
    private static String         savedTitle       = null;
    private static String[]       savedNames       = null;
    public static int[]           savedUserIds     = null;
    public static long[]          savedTimes       = null;
    public static int[]           savedValues      = null;

    public static azvs         midlet       = null;
    public static Display      display      = null;
    public static UiGraphics   resources    = null;
    public static Level        board        = null;
    public static RequestTask  request      = null;
    public static ResourceLoader canvas          = null;
    public static int          lastRecordIndex;
    public static String[]     pollOptions;
    public static int          pollAnswer;
    public static int          alertPhase      = 0;
    private static int[]       levelThresholds = { 1, 3, 7, 13, 21, 31, 43, 57, 73, 91, 111, 133, 157, 183, 211, 241, 273, 307, 343, 381, 421 };
    private static int[]       levelIndices    = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
    public static String[]     strings;
    public static String[]     altStrings;


    public static void updateProgress( int idx, String label )
    {
        if( idx == 0 )
            Game.lastProgress++;
        else
            Game.lastProgress = idx;

        if( midlet.statusText == null )
            return;

        midlet.progressGauge.setValue( midlet.progressGauge.getValue() + 1 );

        String mem = azvs.memoryInfo();
        midlet.statusText.setText( mem );

        display.setCurrent( display.getCurrent() );
    }


    public static void stepProgress()
    {
        updateProgress( 0, (String) null );
    }


    /** Saves the options on exit, once start-up has loaded them (the text tables are read after them). */
    public static void shutdown()
    {
        if( strings != null )
            saveOptions();
    }


    private static void showAndWait( Displayable d )
    {
        midlet.previousScreen = display.getCurrent();
        if( canvas != null )
            ResourceLoader.busy = true;

        display.setCurrent( d );

        while( !d.isShown() )
            try{ Thread.sleep( 500L ); }catch( InterruptedException e ){}

        while( d.isShown() )
            try{ Thread.sleep( 500L ); }catch( InterruptedException e ){}
    }


    public static void showError( String title, Throwable e )
    {
        Alert alert = new Alert( title, new StringBuffer().append( e.toString() ).append( "\n\nPlease Wait 10 seconds..." ).toString(), null, AlertType.ERROR);
        alert.setTimeout( 10000 );
        showAndWait( alert );

        if( title != null )
        {
            midlet.destroyApp( true );
            midlet.notifyDestroyed();
        }
    }


    public static void showErrorCode( int code, Throwable e )
    {
        showError( Integer.toString( code ), e );
    }


    private static void resetDisplayOptions()
    {
        graphicsLevel = 0;
        options |= 2;
    }


    public static String escapeForUrl( String str )
    {
        StringBuffer buf = new StringBuffer( str );
        int len = buf.length();
        int i = len - 1;

        while( i >= 0 )
        {
            char ch;
            if( ( ch = buf.charAt( i ) ) == 13 )
            {
                buf.deleteCharAt( i );
            }
            else if( ch != 46 )
            {
                boolean safe = false;

                for( int j = 0; j < safeCharRanges.length; j += 2 )
                {
                    if( ch >= safeCharRanges[j] && ch <= safeCharRanges[j + 1] )
                    {
                        safe = true;
                        break;
                    }
                }

                if( !safe )
                {
                    if( ch >= 256 )
                    {
                        if( ch >= 1040 && ch <= 1103 )
                            ch = (char) ( ( ch - 1040 ) + 192 );
                        else
                            ch = '?';
                    }

                    buf.setCharAt( i, '%' );
                    int pos = i + 1;

                    if( ch < 16 )
                    {
                        buf.insert( pos, '0' );
                        pos++;
                    }

                    buf.insert( pos, Integer.toHexString( ch ) );
                }
            }

            i--;
        }

        return buf.toString();
    }


    public static boolean isSafeText( String str )
    {
        if( str == null )
            return true;
        String bad = "@`{|}~'\"";
        int len = bad.length();

        for( int i = 0; i < len; i++ )
        {
            if( str.indexOf( bad.charAt( i ) ) != -1 )
                return false;
        }

        return true;
    }


    private static String transformText( String str, boolean encode )
    {
        char[] arr = str.toCharArray();
        int len = str.length();

        int offset = (int) ( -1040 + Game.strings[0].charAt(0) );
        if( encode )
            offset = -offset;

        for( int i = 0; i < len; i++ )
        {
            char ch;
            if( ( ch = arr[i] ) > 127 )
            {
                if( ch == 168 )
                    ch = 197;
                else if( ch == 184 )
                    ch = 229;
                else if( ch == 1025 )
                    ch = 1045;
                else if( ch == 1105 )
                    ch = 1077;

                arr[i] = (char) ( ch + offset );
            }
        }

        return new String( arr );
    }


    public static String toUpperCyrillic( String str )
    {
        str = str.toUpperCase();
        char[] arr = str.toCharArray();
        int len = str.length();

        for( int i = 0; i < len; i++ )
        {
            int ch;
            if( ( ch = arr[i] ) >= 1072 && ch <= 1103 )
            {
                ch -= 32;
            }
            else if( ch != 1105 )
            {
                if( ch >= 192 && ch <= 223 )
                    ch += 848;
                else if( ch >= 224 && ch <= 255 )
                    ch += 816;
                else if( ch == 168 || ch == 184 )
                    ch = 1025;
            }
            else
            {
                ch = 1025;
            }

            arr[i] = (char) ch;
        }

        return new String( arr );
    }


    public static String promptText( String initial, int maxLen, int flags )
    {
        Form form = new Form( (String) null );
        form.addCommand( new Command( "Ok", 2, 1 ) );

        TextField tf = new TextField( "Enter Text", transformText( initial, true ), maxLen, flags );
        form.append( tf );
        form.append( new StringItem( (String) null, "Warning!\nDo not use characters:\n@`{|}~'\"" ) );

        if( (flags & 65536) == 0 )
            form.append( new StringItem( (String) null, "\nText is case insensetive." ) );

        form.setCommandListener( midlet );
        showAndWait( form );

        while( midlet.previousScreen != null )
            try{ Thread.sleep( 500L ); }catch( InterruptedException e ){}

        if( ( flags & 65536 ) == 0 )
            return transformText( toUpperCyrillic( tf.getString() ), false );
        else
            return tf.getString();
    }


    public static String promptMultiline( String initial, int maxLen, int flags )
    {
        TextBox tb = new TextBox( "Enter Text", transformText( initial, true ), maxLen, flags );
        tb.addCommand( new Command( "Ok", 2, 1 ) );
        tb.setCommandListener( midlet );
        showAndWait( tb );

        while( midlet.previousScreen != null )
            try{ Thread.sleep( 500L ); }catch( InterruptedException e ){}

        if( ( flags & 65536 ) == 0 )
            return transformText( toUpperCyrillic( tb.getString() ), false );
        else
            return tb.getString();
    }


    public static int promptNumber( int defaultVal, int min, int max )
    {
        Form form = new Form( (String) null );
        form.addCommand( new Command( "Ok", 2, 1 ) );

        TextField tf = new TextField( "Enter Number", Integer.toString( defaultVal ), 20, 2 );
        form.append( tf );

        String warning = transformText( format( " Mininum = %\n Maximum = %", new int[]{ min, max } ).toString(), true );

        form.append( new StringItem( "Warning!", warning ) );
        form.setCommandListener( midlet );
        showAndWait( form );

        while( midlet.previousScreen != null )
            try{ Thread.sleep( 500L ); }catch( InterruptedException e ){}

        try{ return Math.max( min, Math.min( max, Integer.parseInt( tf.getString() ) ) ); }
        catch( NumberFormatException e ){ return defaultVal; }
    }


    public static int loadOptions()
    {
        RecordStore rs = null;
        Alert      alert;
        Form       form;

        updateProgress( 100, (String) null );

        try
        {
            rs = RecordStore.openRecordStore( "options", true );

            if( rs.getNumRecords() == 0 )
            {
                hasOptions = true;
                resetOptions();
                resetDisplayOptions();

                try
                {
                    rs.closeRecordStore();
                }
                catch( Throwable t )
                {
                    updateProgress( -100, t.getMessage() );
                }

                saveOptions();
                return 0;
            }
        }
        catch( RecordStoreException e )
        {
            showErrorCode( 44, e );
            updateProgress( -101, e.getMessage() );
            return 0;
        }

        updateProgress( 0, (String) null );

        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
            DataInputStream in = new DataInputStream( bais );

            try
            {
                int version;
                if( ( version = in.readInt() ) != Game.formatVersion )
                {
                    resetOptions();
                    resetDisplayOptions();
                    try
                    {
                        rs.closeRecordStore();
                    }
                    catch( Throwable t )
                    {
                        updateProgress( -102, t.toString() );
                    }
                    saveOptions();
                    return 0;
                }

                graphicsLevel = in.readInt();
                speed       = in.readInt();
                playerRank  = in.readInt();

                in.readInt(); // reserved, always written as 0

                options = in.readInt();
                serverHost  = in.readUTF();
                userName    = in.readUTF();
                password    = in.readUTF();

                if( ( options & 1 ) != 0 )
                {
                    form = new Form( (String) null );
                    form.addCommand( new Command( "Ok", 2, 1 ) );

                    TextField tf = new TextField( "Enter Password", "", 16, 65536 );
                    form.append( tf );
                    form.append( new StringItem( (String) null, "Warning!\nDo not use characters:\n@`{|}~" ) );
                    form.setCommandListener( midlet );
                    showAndWait( form );

                    while( midlet.previousScreen != null )
                        try{ Thread.sleep( 500L ); }catch( InterruptedException e ){}

                    if( password.compareTo( tf.getString() ) != 0 )
                    {
                        alert = new Alert( "Error!", "Wrong Password.\nNow Exit.", null, AlertType.WARNING );
                        alert.setTimeout( -2 );
                        showAndWait( alert );
                        rs.closeRecordStore();
                        return -1;
                    }
                }

                recordCount = in.readInt();

                for( int i = 0; i < recordCount; i++ )
                {
                    recordIds[i]   = in.readInt();
                    recordNames[i] = in.readUTF();
                    recordFlags[i] = in.readInt();
                }
            }
            catch( EOFException e )
            {
                rs.closeRecordStore();
                showErrorCode( 45, e );
                updateProgress( -103, e.getMessage() );
                return -1;
            }

            updateProgress( 0, (String) null );
            rs.closeRecordStore();
            return 0;
        }
        catch( RecordStoreException e )
        {
            showErrorCode( 46, e );
            updateProgress( -104, e.getMessage() );
            return -1;
        }
        catch( IOException e )
        {
            showErrorCode( 47, e );
            updateProgress( -105, e.getMessage() );
            return -1;
        }
        catch( Throwable t )
        {
            showErrorCode( 48, t );
            updateProgress( -106, t.getMessage() );
            return -1;
        }
    }


    public static void saveOptions()
    {
        RecordStore rs;
        DataOutputStream dos;
        boolean exists = false;

        rs = null;
        updateProgress( 200, (String) null );

        try
        {
            rs = RecordStore.openRecordStore( "options", true );

            if( rs.getNumRecords() > 0 )
                exists = true;
        }
        catch( RecordStoreException re )
        {
            showErrorCode( 43, re );
            updateProgress( -201, re.getMessage() );
        }

        try
        {
            ByteBuffer bb = new ByteBuffer();
            dos = new DataOutputStream( bb );

            try
            {
                dos.writeInt( Game.formatVersion );
                dos.writeInt( graphicsLevel );
                dos.writeInt( speed );
                dos.writeInt( playerRank );
                dos.writeInt( 0 ); // reserved
                dos.writeInt( options );
                dos.writeUTF( serverHost );
                dos.writeUTF( userName );
                dos.writeUTF( password );
                dos.writeInt( recordCount );

                for( int i = 0; i < recordCount; i++ )
                {
                    dos.writeInt( recordIds[i] );
                    dos.writeUTF( recordNames[i] );
                    dos.writeInt( recordFlags[i] );
                }

                byte[] data = bb.getBuffer();

                try
                {
                    if( exists )
                        rs.setRecord( 1, data, 0, data.length );
                    else
                        rs.addRecord( data, 0, data.length );
                }
                catch( RecordStoreException re )
                {
                    showErrorCode( 49, re );
                    updateProgress( -202, re.getMessage() );
                }
            }
            catch( EOFException ee )
            {
                showErrorCode( 50, ee );
                updateProgress( -203, ee.getMessage() );
            }

            rs.closeRecordStore();
        }
        catch( IOException ie )
        {
            showErrorCode( 51, ie );
            updateProgress( -204, ie.getMessage() );
        }
        catch( Throwable t )
        {
            showErrorCode( 52, t );
            updateProgress( -205, t.getMessage() );
        }
    }


    public static void resetOptions()
    {
        graphicsLevel = 0;
        speed       = 0;
        playerRank  = 0;
        recordCount = 0;
        pollId      = 0;
        serverChecked = false;
    }


    public static boolean addRecordEntry( boolean flagged, int id, int level, int rank, String name )
    {
        int flags = level & 0xFFFF | rank << 19 & 0x380000;

        if( flagged )
            flags |= 0x1000000;

        for( int i = 0; i < recordCount; i++ )
        {
            if( recordIds[i] == id )
            {
                if( name != null )
                    recordNames[i] = name;
                recordFlags[i] = flags;
                return true;
            }
        }

        if( recordCount < 0x1E )
        {
            recordIds[recordCount]   = id;
            recordNames[recordCount] = name;
            recordFlags[recordCount] = flags;
            recordCount++;
            return true;
        }
        else
        {
            showErrorCode( 555, new Throwable( Game.strings[712] ) );
            return false;
        }
    }


    public static int indexOfRecord( int id )
    {
        for( int i = 0; i < recordCount; i++ )
        {
            if( recordIds[i] == id )
                return i;
        }

        return -1;
    }


    public static int getRecordTurn( int idx )
    {
        return recordFlags[idx] & 0xFFFF;
    }


    public static boolean checkRecordLevel( int idx, int level )
    {
        int flags = recordFlags[idx];
        int rlevel;

        if( ( rlevel = getRecordTurn( idx ) ) == level )
        {
            if( ( flags & 0x40000 ) != 0 )
                return false;
            else
                return true;
        }
        else if( rlevel == level - 1 )
        {
            if( ( flags & 0x40000 ) == 0 )
                return false;
            else
                return true;
        }
        else
            return false;
    }


    public static boolean removeRecord( int id )
    {
        for( int i = 0; i < recordCount; i++ )
        {
            if( recordIds[i] == id )
            {
                for( int j = i; j < recordCount - 1; j++ )
                {
                    recordIds[j]   = recordIds[j + 1];
                    recordNames[j] = recordNames[j + 1];
                    recordFlags[j] = recordFlags[j + 1];
                }

                recordCount--;
                recordIds[recordCount]   = 0;
                recordNames[recordCount] = null;
                recordFlags[recordCount] = 0;
                return true;
            }
        }

        return false;
    }


    public static void deleteStaleStores()
    {
        String[]    stores;

        if( ( stores = RecordStore.listRecordStores() ) == null )
            return;

        for( int i = stores.length - 1; i >= 0; i-- )
        {
            String name;
            if( ( name = stores[i] ).compareTo( "options" ) != 0 && !name.startsWith( "sdlg" ) )
            {
                int id;
                try
                {
                    id = Integer.parseInt( name ) / 2;
                }
                catch( NumberFormatException nfe )
                {
                    id = -1;
                }

                if( indexOfRecord( id ) == -1 )
                {
                    try
                    {
                        RecordStore.deleteRecordStore( name );
                    }
                    catch( RecordStoreException se ){}
                }
            }
        }
    }


    public static int checkRecordType( int id, int type )
    {
        int flags;

        if( id < 0 )
            return 0;

        int idx = indexOfRecord( id );

        if( idx < 0 )
            return 0;

        if( ( (flags = recordFlags[idx]) & 0xFFFF ) != type )
            return 0;

        if( ( flags & 0x20000 ) == 0 )
            return 1;
        else
            return 2;
    }


    public static void loadSavedStats( int playerNum )
    {
        savedUserIds = new int[4];
        savedTimes  = new long[4];

        for( int i = 0; i < 4; i++ )
        {
            savedUserIds[i] = Game.slots.userIds[playerNum][i];
            savedTimes[i]  = Game.slots.codes[playerNum][i];
        }
    }


    public static void loadSavedState()
    {
        boolean hasState = true;
        if( Game.slots == null ){hasState = false;}

        if( hasState )
        {
            int idx = Game.slots.current;

            savedLevelId   = Game.slots.ids[idx];
            savedFlagsLow  = Game.slots.playerCounts[idx];
            savedFlagsHigh = Game.slots.bitsA[idx];
            savedSide      = Game.slots.bitsB[idx];
            savedName      = Game.slots.mapNames[idx];
            savedTitle     = Game.slots.labels[idx];

            savedNames = new String[4];
            savedValues = new int[4];

            for( int i = 0; i < 4; i++ )
            {
                savedNames[i] = Game.slots.names[idx][i];
                if( savedNames[i] == null )
                    savedNames[i] = new String( Game.strings[41] );
                savedValues[i] = Game.slots.rankCodes[idx][i];
            }

            savedMoveHours = Game.slots.moveHours[idx];
            savedMap  = Game.slots.settings[idx];

            loadSavedStats( idx );
        }
        else
        {
            savedLevelId   = 0;
            savedFlagsLow  = 0;
            savedFlagsHigh = 0;
            savedSide      = 0;
            savedName      = null;
            savedTitle     = null;
            savedNames     = null;
            savedUserIds   = null;
            savedTimes     = null;
            savedValues    = null;
            savedMap       = null;
        }
    }


    public static void writeSavedState( DataOutputStream dos ) throws IOException
    {
        dos.writeInt( -7 );

        dos.writeInt( savedMoveHours );
        dos.write( savedMap, 0, 5 );
        dos.writeInt( savedLevelId );

        int flags = savedFlagsLow | savedFlagsHigh << 4 & 0xF0;
        dos.writeByte( flags );

        dos.writeByte( savedSide );
        dos.writeUTF( savedName );
        dos.writeUTF( savedTitle );

        for( int i = 0; i < 4; i++ )
            dos.writeUTF( savedNames[i] );

        for( int i = 0; i < 4; i++ )
            dos.writeInt( savedValues[i] );

        for( int i = 0; i < 4; i++ )
        {
            dos.writeInt( savedUserIds[i] );
            dos.writeLong( savedTimes[i] );
        }
    }


    public static int readSavedState( DataInputStream dis ) throws IOException
    {
        if( Game.savedMap == null )
            Game.savedMap = new byte[5];

                int version = dis.readInt();

                savedMoveHours = dis.readInt();

                dis.read( Game.savedMap, 0, 5 );

                savedLevelId = dis.readInt();

                int flags = dis.readByte();
                savedFlagsLow  = (byte) ( flags & 0xF );
                savedFlagsHigh = (byte) ( ( flags >> 4 ) & 0xF );
                savedSide      = dis.readByte();

                savedName  = dis.readUTF();
                savedTitle = dis.readUTF();

                Game.savedNames = new String[4];
                for( int i = 0; i < 4; i++ )
                    Game.savedNames[i] = dis.readUTF();

                Game.savedValues = new int[4];
                for( int i = 0; i < 4; i++ )
                    Game.savedValues[i] = dis.readInt();

                Game.savedUserIds = new int[4];
                Game.savedTimes  = new long[4];

                if( version <= -6 )
                {
                    for( int i = 0; i < 4; i++ )
                    {
                        Game.savedUserIds[i] = dis.readInt();
                        if( version <= -7 )
                        {
                            Game.savedTimes[i] = dis.readLong();
                        }
                        else
                        {
                            Game.savedTimes[i] = 0L;
                        }
                    }
                }
                else
                {
                    for( int i = 0; i < 4; i++ )
                    {
                        Game.savedUserIds[i] = 0;
                        Game.savedTimes[i]  = 0L;
                    }
                }

                return version;
    }


    public static String getNameOf( int player )
    {
        if( player == 0 )
            return new String( Game.strings[42] );
        else if( player > 4 )
            return new String( Game.strings[43] );
        else if( savedNames == null )
            return new StringBuffer( Game.strings[44] ).append( player ).toString();
        else
            return savedNames[player - 1];
    }


    public static int validateLevel( int level )
    {
        if( level < 4 )
            return -2000;
        else if( level > 10 )
            return -2001;
        else
            return 0;
    }


    public static long parseNumber( String str, IntBox off, int end )
    {
        boolean neg = false;
        long result = 0L;

        if( off.value >= end )
            return 0L;

        char ch;
        while( off.value < end )
        {
            if( ( ch = str.charAt( off.value++ ) ) == ',' || ch == '.' )
            {
                if( neg )
                    return -result;
                else
                    return result;
            }

            if( ch == ' ' ){continue;}
            if( ch == '-' ){  neg = true;continue; }
            if( ch >= 48 && ch <= 57 )
                ch -= '0';
            else
                continue;

            result = result * 10L + ch;

            if( off.value >= end )
            {
                if( neg )
                    return -result;
                else
                    return result;
            }
        }

        if( neg )
            return -result;
        else
            return result;
    }


    public static String getRankName( int rank )
    {
        int idx = 18;

        if( rank < 4 )
            idx = 15;
        else if( rank < 8 )
            idx = 16;
        else if( rank < 12 )
            idx = 17;

        return Game.strings[idx];
    }


    public static int deleteSaveSlot( int slot, boolean both )
    {
        try
        {
            RecordStore.deleteRecordStore( Integer.toString( slot * 2 + 1 ) );
        }
        catch( RecordStoreNotFoundException e ){}
        catch( RecordStoreException se )
        {
            showErrorCode( 41, se );
            return -1;
        }

        if( !both )
            return 1;

        try
        {
            RecordStore.deleteRecordStore( Integer.toString( slot * 2 ) );
        }
        catch( RecordStoreNotFoundException e ){}
        catch( RecordStoreException se )
        {
            showErrorCode( 42, se );
            return -1;
        }

        return 1;
    }


    public static boolean saveSlotExists( int slot )
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore( Integer.toString( slot * 2 ), false );
        }
        catch( RecordStoreException e )
        {
            return false;
        }

        try
        {
            rs.closeRecordStore();
        }
        catch( RecordStoreException se ){}

        return true;
    }


    public static int showConfirm( String message )
    {
        int w = UiGraphics.measureText( message );

        if( w < 80 )
            w = 80;

        int sw = canvas.getScreenWidth() - 8;

        if( w < sw )
            sw = w;

        int h = UiGraphics.textHeight( message );
        if( h < 30 )
            h = 30;

        ListPanel form = ( new ListPanel() ).layout( -1, -1, w + 4, h + 17,
                new Widget[]
                {
                    new TextItem( 2, 2, -1, -1, message ),
                    new IconWidget( 4, h + 4, -1, -1, -40, 3, new StringBuffer( Game.strings[11] ) ),
                    new IconWidget( 4 - sw, h + 4, -1, -1, -41, 3, new StringBuffer( Game.strings[12] ) )
                } );

        form.returnIndex = 999;

        int result;
        if( ( result = form.run() ) == 1 )
            return 1;
        else
            return 0;
    }


    public static int confirm( int key )
    {
        return showConfirm( strings [key] );
    }


    public static int showImageDialog( int spriteId, StringBuffer text )
    {
        int imgH;
        int imgW;

        Image img;
        if( ( img = resources.getSprite( spriteId ) ) != null )
        {
            imgH = img.getHeight();
            imgW = img.getWidth();
        }
        else
        {
            imgH = resources.getSpriteHeight( spriteId );
            imgW = resources.getSpriteWidth( spriteId );
        }

        int textH = UiGraphics.textHeight( text );
        int textW = UiGraphics.measureText( text );

        ListPanel form = ( new ListPanel() ).layout( -1, -1, -2, -2,
                new Widget[]
                {
                        new IconWidget( ( textW + 5 - imgW ) / 2, 2, -1, -1, spriteId, 0, (StringBuffer) null ),
                        new IconText( 2, 4 + imgH, -1, -1, false, text, (StringBuffer) null ),
                        new IconWidget( 4, 6 + imgH + textH, -1, -1, -40, 3, new StringBuffer( Game.strings[11] ) ),
                        new IconWidget( 40, 6 + imgH + textH, -1, -1, -41, 3, new StringBuffer( Game.strings[12] ) )
                } );

        form.returnIndex = 999;

        int result;
        if( ( result = form.run() ) == 2 )
            return 1;
        else
            return 0;
    }


    public static int showThreeWayChoice( int key )
    {
        String msg = strings [key];

        int w = UiGraphics.measureText( msg );

        if( w < 80 )
            w = 80;

        int sw = canvas.getScreenWidth() - 8;

        if( w < sw )
            sw = w;

        int h = UiGraphics.textHeight( msg );
        if( h < 30 )
            h = 30;

        ListPanel form = ( new ListPanel() ).layout( -1, -1, w + 4, h + 17,
                new Widget[]
                {
                        new TextItem( 2, 2, -1, -1, msg ),
                        new IconWidget( 4, h + 4, -1, -1, -40, 3, new StringBuffer( Game.strings[11] ) ),
                        new IconText( 35, h + 5, -1, -1, true, new StringBuffer( Game.strings[3] ), new StringBuffer( Game.strings[12] ) ),
                        new IconWidget( 4 - sw, h + 4, -1, -1, -41, 3, new StringBuffer( Game.strings[5] ) )
                });

        form.returnIndex = 999;

        int result;
        if( ( result = form.run() ) == 1 )
            return 1;
        else if( result == 2 )
            return 2;
        else
            return 0;
    }


    public static void accumulateStats()
    {
        int sent = RequestTask.bytesSent / 10 + 1;
        int recv = RequestTask.bytesReceived / 10 + 1;

        RequestTask.bytesSent     = 0;
        RequestTask.bytesReceived = 0;
        trafficSent     += sent;
        trafficReceived += recv;
        requestCount++;
    }


    public static void finishRequest()
    {
        StringBuffer  msg   = null;
        boolean        showBytes = true;

        if( request.resultCode > 0 )
        {
            switch( request.action )
            {
                case 1:
                    msg = new StringBuffer( new StringBuffer().append( Game.strings[131] ).append( request.resultCode ).toString() );
                    break;

                case 2:
                case 3:
                    msg = formatArgs( Game.strings[132], new String[]
                    {
                        formatScore( request.values[0] ),
                        formatScore( request.values[1] ),
                        formatScore( request.values[2] ),
                        new String( request.data ),
                        Integer.toString( request.values[10] ),
                        Integer.toString( request.values[11] )
                    } );

                    showBytes = false;
                    break;

                case 4:
                case 13:
                case 8:
                    if( slots.count > 0 )
                        msg = format( Game.strings[135], new int[]{ slots.count } );
                    else
                        msg = new StringBuffer( Game.strings[136] );
                    break;

                case 5:
                    msg = new StringBuffer( new StringBuffer().append( Game.strings[137] ).append( request.resultCode ).append( Game.strings[138] ).toString() );
                    break;

                case 6:
                    if( slots.count > 0 )
                        msg = format( Game.strings[133], new int[]{ slots.count } );
                    else
                        msg = new StringBuffer( Game.strings[134] );
                    break;

                case 7:
                    msg = new StringBuffer( new StringBuffer().append( Game.strings[139] ).append( request.resultCode ).append( Game.strings[138] ).toString() );
                    break;

                case 9:  msg = new StringBuffer( Game.strings[140] ); break;
                case 11:
                case 12: msg = new StringBuffer( Game.strings[144] ); break;

                case 14:
                case 17: msg = new StringBuffer( Game.strings[145] ); break;
                case 18: msg = new StringBuffer( Game.strings[143] ); break;

                case 15:
                    msg = format( Game.strings[146], new int[]{ request.values[0] } );
                    break;

                case 16: msg = new StringBuffer( Game.strings[147] ); break;

                case 26: msg = new StringBuffer( Game.strings[701] ); break;

                case 19: msg = new StringBuffer( Game.strings[141] ); break;
                case 100:
                case 101:
                case 102: msg = new StringBuffer( Game.strings[142] ); break;

                default:  msg = new StringBuffer( Game.strings[623] ); break;
            }
        }
        else
        {
            int idx = -1;

            switch( request.resultCode )
            {
                case -2000: idx = 149; break;
                case -2001: idx = 150; break;
                case -2005: idx = 158; break;
                case -2002: idx = 357; break;

                case -1000: idx = 148; break;
                case -99:   idx = 151; break;
                case -98:   idx = 358; break;
                case -9:    idx = 36;  break;
                case -8:    idx = 714; break;
                case -7:    idx = 157; break;
                case -6:    idx = 156; break;
                case -5:    idx = 155; break;
                case -4:    idx = 154; break;
                case -3:    idx = 153; break;
                case -2:    idx = 152; break;

                default:
                    switch( request.resultCode / 1000 )
                    {
                        case -313: idx = 13;  break;
                        case -312: idx = 29;  break;
                        case -311: idx = 151; break;
                        case -310: idx = 368; break;
                        case -304: idx = 158; break;
                        default:
                            if( request.command == 4 )
                                idx = 293;
                            break;
                    }
            }

            String errStr;
            if( idx < 0 )
                errStr = new StringBuffer().append( Game.strings[159] ).append( request.resultCode ).toString();
            else
                errStr = Game.strings[idx];

            msg = new StringBuffer( errStr );
            request.state = 4;
        }

        int sent = RequestTask.bytesSent / 10 + 1;
        int recv = RequestTask.bytesReceived / 10 + 1;

        RequestTask.bytesSent     = 0;
        RequestTask.bytesReceived = 0;
        trafficSent     += sent;
        trafficReceived += recv;
        requestCount++;

        if( msg != null )
        {
            if( showBytes )
            {
                msg.append( (Object) formatArgs( Game.strings[425], new String[]
                {
                    formatScore( sent ),
                    formatScore( recv )
                } ) );
            }

            request.widget.width  = UiGraphics.measureText( msg );
            request.widget.height = UiGraphics.textHeight( msg );
            request.widget.text   = msg;
        }
    }


    private static void startRequest( int action )
    {
        Thread thread = new Thread( request );
        request.finished   = false;
        request.resultCode = 0;
        request.action     = action;
        thread.start();
        request.thread = thread;
    }


    public static void sendSms( long number, String address, String message )
    {
        int result = confirm( 538 );

        if( result == 1 )
        {
            String addr = new StringBuffer().append( "sms://" ).append( number ).toString();
            MessageConnection conn;
            conn = null;

            try
            {
                conn = (MessageConnection) Connector.open( addr, 2 );
                TextMessage msg;
                (msg = (TextMessage) conn.newMessage("text")).setAddress( addr );
                msg.setPayloadText( address );
                conn.send( msg );
            }
            catch( Throwable t )
            {
                try{ if( conn != null ) conn.close(); }catch( IOException e ){}
                showMessage( new StringBuffer().append( Game.strings[524] ).append( t.toString() ).toString() );
                return;
            }

            if( conn != null )
            {
                try
                {
                    conn.close();
                }
                catch( IOException sms )
                {
                    showMessage( new StringBuffer().append( Game.strings[520] ).append( sms.toString() ).toString() );
                    return;
                }
            }

            showMessage( message );
        }
        else
        {
            showMessage( formatArgs( Game.strings[476], new String[]{ Long.toString( number ) } ).append( address ).toString() );
        }
    }


    public static void openUrl( String url )
    {
        try
        {
            if( midlet.platformRequest( url ) )
            {
                if( confirm( 673 ) == 1 )
                {
                    midlet.exitApp();
                }
                else if( confirm( 674 ) == 0 )
                {
                    midlet.platformRequest( "" );
                }
            }
        }
        catch( Exception e ){}
    }


    public static int runScreen( int key, int flags, boolean showDialog )
    {
        if( showDialog )
            request.reset();

        String text = strings[key];

        int w = UiGraphics.measureText( text );

        int sw = canvas.getScreenWidth() - 8;

        if( w < sw )
            sw = w;

        int h = UiGraphics.textHeight( text );

        ListPanel panel = ( new ListPanel()
                .layout( -1, -1, w + 4, h + 78,
                    new Widget[]
                    {
                        new IconWidget( 4, h + 66, -1, -1, -40, 2, new StringBuffer( strings[7] ) ),
                        new IconWidget( 4 - sw, h + 66, -1, -1, -41, 3, new StringBuffer( strings[8] ) ),
                        new ProgressBar( 2, h + 4, sw, 10, false, 100, 1, (StringBuffer) null ),
                        new TextItem( 2, 2, -1, -1, text ),
                        request.widget
                    }
                ) );

        panel.items[0].visible = false;

        StringBuffer status = new StringBuffer( strings[6] );

        request.widget.width  = UiGraphics.measureText( status );
        request.widget.text   = status;
        request.widget.x      = 2;

        request.widget.y      = h + 16;

        startRequest( flags );

        panel.flags |= 3;
        panel.text = strings[397];
        int result = panel.run();

        request.action = 0;

        if( request.responseText != null )
        {
            switch( request.command )
            {
                case 1:
                case 3:
                    showMessage( request.responseText.toString() );
                    break;

                case 4:
                    showMessage( request.responseText.toString() );
                    sendSms( phoneNumber, Long.toString( balance ), pendingMessage );
                    break;

                case 5:
                    showMessage( request.responseText.toString() );
                    pollAnswer = choose( true, pollOptions ) - 1;
                    break;
            }

            request.responseText = null;
        }

        if( showDialog )
            request.reset();

        if( result == 0 )
            return 1;
        else
            return 0;
    }


    public static void showMessage( String message )
    {
        int h = UiGraphics.textHeight( message );

        ListPanel form = ( new ListPanel() ).layout( -1, -1, -2, -2,
                new Widget[]
                {
                    new TextItem( 2, 2, -1, -1, message ),
                    new IconWidget( 4, h + 4, -1, -1, -40, 3, new StringBuffer( Game.strings[11] ) )
                } );

        form.returnIndex = 1;
        form.flags |= 1;
        form.run();
    }


    public static void showMessage( int key )
    {
        showMessage( strings[key] );
    }


    public static void showInfo( int imageId, StringBuffer text, String title )
    {
        int imgH;
        int imgW;

        Image img;
        if( ( img = resources.getSprite( imageId ) ) != null )
        {
            imgH = img.getHeight();
            imgW = img.getWidth();
        }
        else
        {
            imgH = resources.getSpriteHeight( imageId );
            imgW = resources.getSpriteWidth( imageId );
        }

        int textH = UiGraphics.textHeight( text );
        int textW = UiGraphics.measureText( text );

        ListPanel form = ( new ListPanel() ).layout( -1, -1, -2, -2,
                new Widget[]
                {
                    new IconWidget( ( textW + 5 - imgW ) / 2, 2, -1, -1, imageId, 0, (StringBuffer) null ),
                    new IconText( 2, 4 + imgH, -1, -1, false, text, (StringBuffer) null ),
                    new IconWidget( 4, 6 + imgH + textH, -1, -1, -40, 3, new StringBuffer( Game.strings[11] ) )
                } );


        form.text  = title;
        form.flags |= 1;
        form.run();
        alertPhase = 0;
    }


    public static void showInfoNoTitle( int imageId, StringBuffer text )
    {
        showInfo( imageId, text, (String) null );
    }


    public static void showStats( boolean ingame )
    {
        int total;
        int free;
        StringBuffer stats;
        Calendar cal;

        if( alertPhase == 1 )
        {
            alertPhase = 2;
            showMessage( 526 );
        }
        else
        {
            System.gc();
            alertPhase = 1;

            total = (int)( Runtime.getRuntime().totalMemory() / 1024L );
            free  = (int)( Runtime.getRuntime().freeMemory() / 1024L );

            stats = formatArgs( Game.strings[695], new String[]
            {
                "Strategonia 1.04a",
                userName,
                Integer.toString( total - free ),
                Integer.toString( free )
            } );

            cal = Calendar.getInstance();

            stats.append( (Object) formatArgs( Game.strings[426], new String[]
            {
                formatScore( trafficSent ),
                formatScore( trafficReceived ),
                formatScore( requestCount * 4 ),
                formatScore( requestCount * 40 )
            } ) );

            stats.append( (Object) formatTime( "%:%:%", new int[]
            {
                cal.get( 11 ),
                cal.get( 12 ),
                cal.get( 13 )
            } ) );

            if( ingame )
                ResourceLoader.show( -43, stats );
            else
                showInfo( -43, stats, Game.strings[427] );
        }
    }


    public static int choose( boolean flag, String[] items, int selected )
    {
        int count = items.length / 2 - 1 + 1;
        int sepH  = UiGraphics.getLineHeight();

        Widget[] widgets = new Widget[ count * 2 - 1 ];

        String title = items[0];
        int titleH = UiGraphics.textHeight( title );

        widgets[0] = new TextItem( 5, 2, -1, titleH, title );

        for( int i = 1; i < count; i++ )
        {
            int pos = i * sepH + titleH - 2;

            widgets[i * 2 - 1] = new Frame( 4, pos + sepH / 2 - 8, -1, -1, -23, 9, false, (StringBuffer) null );
            widgets[i * 2]     = new IconText( 17, pos, -1, -1, true, new StringBuffer( items[i * 2] ), new StringBuffer( items[i * 2 + 1] ) );

            widgets[i * 2 - 1].group = i * 2;
        }

        ListPanel form = ( new ListPanel() ).layout( -1, -1, -2, -2, widgets );
        form.text = items[1];

        if( selected >= count )
            selected = count - 1;
        if( selected < 1 )
            selected = 1;

        form.selected = selected * 2;
        form.returnIndex = 1998;

        int result;
        return ( result = form.run() ) / 2;
    }


    public static int choose( boolean flag, String[] items )
    {
        return choose( flag, items, 1 );
    }


    public static ListPanel createEmptyForm()
    {
        ListPanel form = ( new ListPanel() ).layout( -1, -1, -2, -1,
                new Widget[]{ new TextItem( 0, 0, -1, -1, 6 ) } );

        form.text = null;
        form.open();
        return form;
    }


    private static void replaceChar( StringBuffer buf, char old, String replacement )
    {
        int pos;

        while( ( pos = buf.toString().indexOf( old, 0 ) ) != -1 )
        {
            buf.deleteCharAt( pos );
            buf.insert( pos, replacement );
        }
    }


    public static int showTextMenu( String text, String title, LinkAction action )
    {
        if( text == null )
            return 0;

        int atIdx = text.indexOf( '@', 0 );
        if( atIdx == -1 )
            return 0;

        int count    = Integer.parseInt( text.substring( 0, atIdx ) );
        Widget[] wg  = new Widget[count + 1];
        wg[0]        = new IconText( 1, 5, -1, -1, true, new StringBuffer( Game.strings[165] ), new StringBuffer( Game.strings[166] ) );

        int y       = 15;
        int prevAt  = 0;

        for( int i = 0; i < count; i++ )
        {
            int startAt = text.indexOf( '@', prevAt );
            if( startAt == -1 )
                continue;
            int endAt = text.indexOf( '@', startAt + 1 );
            if( endAt == -1 )
                continue;

            prevAt = endAt + 1;

            if( endAt == startAt + 1 )
                continue;

            int endp;
            switch( endp = text.charAt( startAt + 1 ) )
            {
                case 97:
                case 116:
                    StringBuffer line = new StringBuffer( text.substring( startAt + 2, endAt ) );
                    if( endp == 97 )
                        replaceChar( line, '`', Game.serverHost );

                    int lineH = UiGraphics.textHeight( line );

                    if( endp == 97 )
                    {
                        wg[i + 1] = new IconText( 1, y, -1, -1, true, line, new StringBuffer( Game.strings[717] ) );
                        wg[i + 1].listener = action;
                    }
                    else
                    {
                        wg[i + 1] = new IconText( 1, y, -1, -1, false, line, (StringBuffer) null );
                    }

                    y += lineH + 2;
                    break;

                case 108:
                    wg[i + 1] = new LineWidget( 1, y, 100, 0, 0x808080 );
                    y += 5;
                    break;

                case 112:
                    String spriteStr = text.substring( startAt + 2, endAt );
                    int spriteId = Integer.parseInt( spriteStr );

                    int imgHeight;
                    Image sprite = resources.getSprite( spriteId );
                    if( sprite != null )
                        imgHeight = sprite.getHeight();
                    else
                        imgHeight = resources.getSpriteHeight( spriteId );

                    wg[i + 1] = new IconWidget( 1, y, -1, -1, spriteId, 0, (StringBuffer) null );

                    y += imgHeight + 4;
                    break;

                default:
                    wg[i + 1] = new IconText( 1, y, -1, -1, false, new StringBuffer( "???" ), (StringBuffer) null );
                    y += 10;
                    break;
            }
        }

        ListPanel form = ( new ListPanel() ).layout( -1, -1, -2, -2, wg );

        if( title != null )
            form.text = title;

        form.flags    = 1;
        form.selected = 0;
        form.returnIndex = 0;
        action.menu = form;

        int result;
        return result = form.run();
    }


    public static final String formatScore( int score )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( score / 100 ).append( "." );

        int cents = score % 100;
        if( cents < 10 )
            sb.append( "0" );

        sb.append( cents );
        return sb.toString();
    }


    private static String[] toStringArray( int[] nums )
    {
        int len = nums.length;
        String[] result = new String[len];

        for( int i = 0; i < len; i++ )
            result[i] = Integer.toString( nums[i] );

        return result;
    }


    public static final StringBuffer format( String fmt, int[] args )
    {
        return formatArgs( fmt, toStringArray( args ) );
    }


    public static final StringBuffer formatArgs( String fmt, String[] args )
    {
        StringBuffer sb = new StringBuffer();
        int argIdx = 0;
        int pos    = 0;
        int pctIdx;

        while( ( pctIdx = fmt.indexOf( '%', pos ) ) != -1 )
        {
            sb.append( fmt.substring( pos, pctIdx ) ).append( args[argIdx] );
            pos = pctIdx + 1;
            argIdx++;
        }

        sb.append( fmt.substring( pos ) );
        return sb;
    }


    public static final int levelForXp( int xp )
    {
        for( int i = 0; i < 21; i++ )
        {
            if( xp < levelThresholds[i] )
                return levelIndices[i];
        }

        return 21;
    }


    /** Floor of the base-2 logarithm (1 gives 0, 4 gives 2, 172 gives 7); the map stores creature counts so. */
    public static final int log2( int n )
    {
        int k = 0;

        while( n > 1 )
        {
            n >>= 1;
            k++;
        }

        return k;
    }


    private static final StringBuffer formatTime( String fmt, int[] units )
    {
        String[] parts = new String[3];

        for( int i = 0; i < 3; i++ )
        {
            parts[i] = "";
            int val;
            if( ( val = units[i] ) < 10 )
                parts[i] += "0";
            parts[i] += Integer.toString( val );
        }

        return formatArgs( fmt, parts );
    }


    /**
     * Prepare a text for quoting:
     * - Prefix every line with '>'.
     * - Replace forbidden characters with spaces.
     *
     * @return StringBuffer
     */
    public static final StringBuffer toAlertText( String str )
    {
        StringBuffer sb = new StringBuffer();

        if( str == null )
            return sb;

        int nlIdx  = 0;

        sb.append( ">" );

        // Quote every line.
        int pos;
        while( ( pos = str.indexOf( '\n', nlIdx ) ) != -1 )
        {
            sb.append( str.substring( nlIdx, pos ) ).append( "\n>" );
            nlIdx = pos + 1;
        }

        sb.append( str.substring( nlIdx ) );

        String bad = "@`{|}~";
        String snapshot = sb.toString();
        int len = bad.length();

        for( int i = 0; i < len; i++ )
        {
            int cur = -1;
            while( ( cur = snapshot.indexOf( bad.charAt( i ), cur + 1 ) ) != -1 )
                sb.setCharAt( cur, ' ' );
        }

        return sb;
    }


    /**
     * Deterministic random number seeded from the board state.
     *
     * @param limit Exclusive upper bound
     * @return int in [0, limit)
     */
    public static int randomInt( int limit )
    {
        Random rng = new Random( (long)( board.slot * 1000 + board.currentPlayer * 100 + board.turn * 10 + limit ) );

        int raw;
        int val;

        // Ensure unbiased sampling via rejection
        do
        {
            val = ( raw = rng.nextInt() >>> 1 ) % limit;
        }
        while( raw - val + ( limit - 1 ) < 0 );

        return val;
    }


    /**
     * Read a decimal integer from a stream, terminated by '.' or after 100 characters.
     * Non-digit characters are skipped. Returns -1 on read error or end of data.
     *
     * @param inputStream  Stream to read from
     * @return int
     */
    private static int readNumber( InputStream inputStream )
    {
            int result = 0;
            int count = 0;

            while( true )
            {
                int b;
                try
                {
                    b = inputStream.read();
                }
                catch( IOException e )
                {
                    return -1;
                }

                count++;

                if( b == -1 )
                {
                    return -1;
                }

                if( b != 46 && count <= 100 )
                {
                    if( b >= 48 && b <= 57 )
                    {
                        b -= 48;
                        result = result * 10 + b;
                    }
                }
                else
                {
                    return result;
                }
            }
    }


    /**
     * Read a fixed-length String from a stream, decoded as Cp1251 when enabled.
     * Returns null on read error or end of data.
     *
     * @param inputStream InputStream
     * @param length      int
     * @return String
     */
    private static String readString( InputStream inputStream, int length )
    {
        if( length == 0 )
            return "";

        int off = 0;
        int remaining = length;

        int read;
        byte[] buffer = new byte[length];

        do
        {
            try
            {
                read = inputStream.read( buffer, off, remaining );
            }
            catch( IOException e )
            {
                return null;
            }

            if( read == -1 )
            {
                return null;
            }

            remaining -= read;
            off       += read;
        }
        while( remaining != 0 );

        String result = null;

        if( russianLocale )
        {
            try
            {
                result = new String( buffer, "Cp1251" );
            }
            catch( UnsupportedEncodingException ex )
            {
                russianLocale = false;
                showError( "Localization Problem", new Throwable( "Your device does not support Cp1251 character encoding. Please use ENGLISH version of the Client." ) );
            }
        }

        if( result == null )
            result = new String( buffer );

        return result;
    }


    /**
     * Load indexed string table from a resource stream, applying charset mapping if applicable.
     *
     * @param resourcePath      String path within JAR
     * @return String[]
     */
    public static final String[] loadResourceLines( String resourcePath ) throws IOException
    {
        InputStream  is        = null;

        is = ( midlet.getClass() ).getResourceAsStream( resourcePath );

        if( is == null )
            throw new IOException( resourcePath );

        String[] strings = new String[ readNumber( is ) ];

        int idx;

        for( int i = 0; i < strings.length && ( idx = readNumber( is ) ) != 999999; i++ )
            strings[idx] = readString( is, readNumber( is ) );

        try
        {
            is.close();
        }
        catch( IOException eIO ){}

        return strings;
    }


    /**
     * Compute 24-bit checksum over int array with seed-dependent mixing.
     *
     * @param values int[]
     * @param offset int — number of values to include
     * @param seed   int
     * @return int
     */
    public static int checksum( int[] values, int offset, int seed )
    {
        int sum = 0;

        for( int i = 0; i < offset; i++ )
            sum = ( sum + ( values[i] + seed ) * ( i % 7 + 3 ) * ( seed + 1 ) ) & 0xFFFFFF;

        return sum;
    }


    private static int[] byteOrder = { 5, 7, 1, 4, 3, 2, 0, 6 };


    /** Reorder the bytes of a long according to the {@code byteOrder} permutation. */
    public static long swapByteOrder( long word )
    {
        long res = 0;

        for( int i = 0; i < 8; i++ )
        {
            int shift = byteOrder[i];
            res |= ( ( word & 0xFFL << shift * 8 ) >>> shift * 8 & 0xFFL ) << i * 8;
        }

        return res;
    }


    /** Inverse of {@link #swapByteOrder(long)}. */
    public static long unswapByteOrder( long word )
    {
        long res = 0;

        for( int i = 0; i < 8; i++ )
        {
            int shift = i;
            res |= ( ( word & 0xFFL << i * 8 ) >>> shift * 8 & 0xFFL ) << byteOrder[i] * 8;
        }

        return res;
    }


    /**
     * Compute a weighted byte-sum checksum for array bytes up to length.
     *
     * @param bytes  byte[]
     * @param length int
     * @return long
     */
    public static long checksumBytes( byte[] bytes, int length )
    {
        long sum = 0;

        for( int i = 0; i < length; i++ )
            sum += (long) bytes[i] * ( i % 37 + 1 );

        return sum ^ 1472397725L << length % 31;
    }


    // --------------------------------------------------
    // Save slot helpers
    // --------------------------------------------------

    /** Return the number of 32-bit words in the first record of the slot's store. */
    public static int countSlotRecords( int slot )
    {
        RecordStore   rs  = null;

        try
        {
            rs = RecordStore.openRecordStore( Integer.toString( slot * 2 + 1 ), true );
        }
        catch( RecordStoreException e )
        {
            showErrorCode( 33, e );
        }

        int total = 0;

            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
                DataInputStream in = new DataInputStream( bais );

                try
                {
                    total = in.available();
                    total /= 4;
                }
                catch( IOException ioe )
                {
                    showErrorCode( 34, ioe );
                }

                rs.closeRecordStore();
            }
            catch( RecordStoreException rse )
            {
                try{ rs.closeRecordStore(); }catch( Throwable e ){}
                showErrorCode( 35, rse );
            }
            catch( Throwable t )
            {
                try{ rs.closeRecordStore(); }catch( Throwable e ){}
                showError( (String) null, t );
            }

        return total;
    }


    public static StringBuffer readSlotHash( int slot, int lastWord, int firstWord, IntBox key )
    {
        RecordStore  rs          = null;
        long weightedSum = 0;

        StringBuffer  sb          = new StringBuffer();

        try
        {
            rs = RecordStore.openRecordStore( Integer.toString( slot * 2 + 1 ), true );
        }
        catch( RecordStoreException e )
        {
            showErrorCode( 37, e );
        }

            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
                DataInputStream in = new DataInputStream( bais );

                try
                {
                    if( in.skipBytes( 0 ) != 0 )
                    {
                        throw new Throwable( "67" );
                    }

                    else
                    {
                        for( int i = 0; i < firstWord; i++ )
                        {
                            int val = in.readInt();

                            if( val != 0 )
                                sb.append( Integer.toString( val, 16 ) );

                            sb.append( '.' );

                            int absVal = 1234 - i * 3;

                            if( absVal < 0 )
                                absVal = -absVal;

                            if( absVal == 0 )
                                absVal = 33 + i * 2;

                            if( val < 0 )
                                val = 0;

                            weightedSum = ( weightedSum + val * absVal ) & 0xFFFFFFL;
                        }
                    }

                }
                catch( IOException ioe )
                {
                    showErrorCode( 38, ioe );
                }

                rs.closeRecordStore();
            }
            catch( RecordStoreException rse )
            {
                try{ rs.closeRecordStore(); }catch( Throwable e ){}
                showErrorCode( 39, rse );
            }
            catch( Throwable t )
            {
                try{ rs.closeRecordStore(); }catch( Throwable e ){}
                showError( (String) null, t );
            }

        key.value = (int)( weightedSum + lastWord * 37 );
        return sb;
    }


    /**
     * Append a suffix chosen by bits 16-17 of value and the score in its low 16 bits
     * when separator is non-zero, then a control character with code 5.
     *
     * @param message   String
     * @param separator int
     * @param value     long
     */
    public static StringBuffer appendStatus( String message, int separator, long value )
    {
        StringBuffer sb = new StringBuffer( message );

        if( separator != 0 )
        {
            int encoded = (int) ( value >> 16 ) & 3;

            switch( encoded )
            {
                case 1:
                    sb.append( Game.strings [658] );
                    break;

                case 2:
                    sb.append( Game.strings [657] );
                    break;

                default:
                    sb.append( Game.strings [659] );
                    break;
            }

            sb.append( Game.formatScore( (int) value & 0xFFFF ) );
            sb.append( ']' );
        }

        sb.append( "\u0005" );
        return sb;
    }


    public static void initDisplay(){if( "ru".compareTo( "ru" ) == 0 ){ russianLocale = true; }}
}
