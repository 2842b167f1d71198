package presentation

import messaging.MessageChannel

/** The customer display; [mainChannel] carries its data to the main screen. */
class SecondaryDisplay(val mainChannel: MessageChannel)
