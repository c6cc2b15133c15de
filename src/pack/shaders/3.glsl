attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_mvpMatrix;
varying vec2 v_uv;
void main(){gl_Position=u_mvpMatrix*a_position;v_uv=a_texCoord0;}
