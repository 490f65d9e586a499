// Placeholder for the game plugin's cocos2d-jsb.js (the Cocos engine's script is not available).
